/*
 * Table model whose column classes come from a list of keys, one key per column in order. Each
 * key's Model constant is looked up in a lazily built table of codes. The codes for colour, string
 * and boolean give Color, String and Boolean, and every other code gives Object, so a JTable picks
 * a matching renderer. Only cells whose column identifier is ColumnKey.IS_LOADED can be edited.
 */
package unnamed;

import java.awt.Color;
import java.util.List;

import javax.swing.table.DefaultTableModel;

class FieldTableModel extends DefaultTableModel {
   final CampaignListEditor owner;
   private static final long serialVersionUID = 1L;

   /**
    * The keys must line up with the columns. The classes are computed once here, so a column added
    * later has no class and getColumnClass throws for it.
    */
   FieldTableModel(CampaignListEditor owner, Object[][] data, Object[] columnNames, List keys) {
      super(data, columnNames);
      this.owner = owner;
      this.fieldKeys = this.toColumnClasses(keys);
   }

   /**
    * The stream keeps list order, so entry i belongs to key i. An empty list yields an empty
    * array.
    */
   private Class<?>[] toColumnClasses(List<Key> keys) {
      return keys.stream().map(this::classOf).toArray((size) -> {
         return new Class[size];
      });
   }

   /**
    * For example, Model.COLOR maps to 34 and gives Color.class, while Model.INTEGER maps to 6 and
    * gives Object.class. A constant with no entry in the table keeps the int default 0 and also
    * gives Object.class.
    */
   private Class<?> classOf(Key key) {
      switch(getFieldKindOrdinals()[key.getModel().ordinal()]) {
      case 34:
         return Color.class;
      case 35:
         return String.class;
      case 40:
         return Boolean.class;
      default:
         return Object.class;
      }
   }

   /**
    * Filled once by the constructor and read by getColumnClass.
    */
   Class<?>[] fieldKeys;

   @Override
	public Class<?> getColumnClass(int column) {
      return this.fieldKeys[column];
   }

   @Override
	public boolean isCellEditable(int row, int column) {
      // This is a reference comparison against the column identifier, so only that exact
      // ColumnKey.IS_LOADED object makes a column editable.
      return this.columnIdentifiers.elementAt(column) == ColumnKey.IS_LOADED;
   }

   /**
    * The table is built on first use and cached in a volatile field. Two threads that race may
    * each build an array, but both arrays hold the same contents, so whichever is stored last
    * serves every later call.
    */
   static int[] getFieldKindOrdinals() {
      int[] ordinals = fieldKindOrdinalsFld;
      if (ordinals != null) {
         return ordinals;
      } else {
         // The array is sized from Model.values(), so every ordinal is in range. Slots that are
         // never assigned stay 0 and fall to the default branch of classOf.
         ordinals = new int[Model.values().length];

         // At run time the JVM throws NoSuchFieldError when a referenced enum constant is absent
         // from the loaded Model class. Catching it per entry lets the remaining entries still be
         // filled.
         try {
            ordinals[Model.ANGLE.ordinal()] = 4;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.ANGLE3.ordinal()] = 15;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.ANGLE3_INVARIANT.ordinal()] = 19;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.BOOLEAN.ordinal()] = 40;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.BUTTON.ordinal()] = 41;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.CAMPAIGN_LIST.ordinal()] = 28;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.COLOR.ordinal()] = 34;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.DIRECTION3.ordinal()] = 14;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.DIRECTION3_INVARIANT.ordinal()] = 18;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.DISPLACEMENT2_LITERAL.ordinal()] = 22;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.DISPLACEMENT3.ordinal()] = 13;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.DISPLACEMENT3_INVARIANT.ordinal()] = 17;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.DISPLACEMENT3_LITERAL.ordinal()] = 20;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.EMPTY.ordinal()] = 42;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.ENUMERATION.ordinal()] = 11;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.GENERIC_LIST.ordinal()] = 30;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.HYPERPATH.ordinal()] = 38;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.INTEGER.ordinal()] = 6;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.LENGTH.ordinal()] = 1;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.LENGTH_SMALL.ordinal()] = 10;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.MATRIX3.ordinal()] = 32;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.MATRIX4.ordinal()] = 33;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.NONE.ordinal()] = 43;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.PATH.ordinal()] = 39;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.PERCENTAGE.ordinal()] = 8;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.PIPE_DIAM.ordinal()] = 9;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.PIVOT.ordinal()] = 29;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.POSITION3.ordinal()] = 12;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.POSITION3_INVARIANT.ordinal()] = 16;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.PROVIDER_LIST.ordinal()] = 27;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.QUATERNION.ordinal()] = 25;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.SCALAR_LIST.ordinal()] = 31;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.SCALE.ordinal()] = 7;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.STRING.ordinal()] = 35;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.STRING_LOG.ordinal()] = 37;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.STRING_MULTILINE.ordinal()] = 36;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.SURFACE.ordinal()] = 2;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.TIME.ordinal()] = 5;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.TUPLE2_INT.ordinal()] = 24;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.TUPLE2_LITERAL.ordinal()] = 23;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.TUPLE3_LITERAL.ordinal()] = 21;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.UNKNOWN.ordinal()] = 44;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.VERTEX_LIST.ordinal()] = 26;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            ordinals[Model.VOLUME.ordinal()] = 3;
         } catch (NoSuchFieldError ignored) {
         }

         // The array is stored only after it is completely filled, so readers of the field never
         // see a partly built table.
         fieldKindOrdinalsFld = ordinals;
         return ordinals;
      }
   }

   private static volatile int[] fieldKindOrdinalsFld;
}
