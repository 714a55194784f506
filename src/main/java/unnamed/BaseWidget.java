/*
 * Holds the state every component source shares: localized text, a layout key, a provider and an
 * optional layout spec, all set once in the constructor. Subclasses build Swing components from
 * these through the getters. getType reads the kind from the layout key, and createModel asks the
 * provider for a state for that key. The three-argument constructor passes a null spec to the
 * four-argument one.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;

public abstract class BaseWidget implements ComponentSource {
   protected final LocalizedText context;
   @NotNull
   protected final Key layout;
   @NotNull
   protected final Context3 provider;
   @Nullable
   protected final LayoutSpec binding;
   protected List<Object> items;
   private static final String NULL_MESSAGE;

   static {
      // decodes the obfuscated message in place
      char[] chars = "".toCharArray();
      int index = 0;
      if (chars.length > 0)
      do {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 70;
               break;
            case 1:
               mask = 29;
               break;
            case 2:
               mask = 127;
               break;
            case 3:
               mask = 125;
               break;
            case 4:
               mask = 117;
               break;
            case 5:
               mask = 96;
               break;
            default:
               mask = 54;
               break;
         }
         chars[index] = (char) (chars[index] ^ (42 ^ mask));
      } while (++index < chars.length);
      NULL_MESSAGE = new String(chars).intern();
   }

   public BaseWidget(LocalizedText messages, Key key, Context3 ctx) {
      this(messages, key, ctx, null);
   }

   public BaseWidget(LocalizedText messages, Key key, @NotNull Context3 ctx, LayoutSpec spec) {
      // A null messages argument is replaced by a new LocalizedText, so the final context field,
      // and getContext, are never null.
      this.context = messages != null ? messages : new LocalizedText();
      this.layout = key;
      // A null provider fails here with a NullPointerException that carries NULL_MESSAGE, rather
      // than later when createModel or a subclass calls the provider.
      this.provider = Objects.requireNonNull(ctx, NULL_MESSAGE);
      this.binding = spec;
   }

   @Override
   public int getDefaultIndex() {
      // Every subclass that does not override this reports -1.
      return -1;
   }

   @Override
   public Key getLayout() {
      return this.layout;
   }

   @Override
   public Context3 getProvider() {
      return this.provider;
   }

   @Override
   public LayoutSpec getBinding() {
      return this.binding;
   }

   public Model getType() {
      return this.layout.getKind();
   }

   public LocalizedText getContext() {
      return this.context;
   }

   public LocalizedText copyContext() {
      return LocalizedText.suffixedOrNull(this.context);
   }

   public AccessMode createModel() {
      // This goes through getProvider and getLayout rather than the fields, so a subclass that
      // overrides either getter changes which provider and key are used. The second argument is
      // always null here.
      return this.getProvider().createState(this.getLayout(), null);
   }
}
