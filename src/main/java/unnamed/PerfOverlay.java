package unnamed;

import java.awt.Image;
import java.util.DoubleSummaryStatistics;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class PerfOverlay implements BindingFactory {

   JLabel label;
   private boolean enabled;
   private double alpha;
   private boolean flag;
   private final ObserverList observers;
   private static final String[] STRINGS;

   static {
      String[] decoded = new String[26];
      java.util.Arrays.fill(decoded, "");
      int count = unpack(decoded, 0, "", '.', 96);
      unpack(decoded, count, "", '\u000e', 35);
      STRINGS = decoded;
   }

   public PerfOverlay()
   {
      label = new JLabel("");
      enabled = false;
      alpha = 0.0D;
      flag = false;
      observers = new ObserverList();
   }

   // Splits a blob of length-prefixed chunks and decodes each chunk into out, starting at index start
   private static int unpack(String[] out, int start, String blob, int firstLength, int key)
   {
      int count = start;
      int length = blob.length();
      int chunkLength = firstLength;
      int pos = -1;
      if (length == 0) return count;
      while(true) {
         pos++;
         out[count++] = decode(blob.substring(pos, pos + chunkLength), key);
         pos += chunkLength;
         if(pos >= length) {
            return count;
         }
         chunkLength = blob.charAt(pos);
      }
   }

   private static String decode(String chunk, int key)
   {
      char[] chars = chunk.toCharArray();
      int index = 0;
      if (chars.length > 0)
      do {
         int mask;
         switch(index % 7) {
         case 0:
            mask = 94;
            break;
         case 1:
            mask = 33;
            break;
         case 2:
            mask = 27;
            break;
         case 3:
            mask = 86;
            break;
         case 4:
            mask = 81;
            break;
         case 5:
            mask = 40;
            break;
         default:
            mask = 108;
            break;
         }
         chars[index] = (char)(chars[index] ^ (key ^ mask));
         index++;
      } while(index < chars.length);
      return new String(chars).intern();
   }

   private void startUpdates()
   {
      this.observers.set(PerfOption.PERF, "");
      this.observers.set(PerfOption.HISTO, "");
      if(this.enabled) {
         this.refreshIcon();
         PickScheduler.addRepeating(this::startUpdates, 1000000000L, 1000000L);
      }

   }

   private void refreshIcon()
   {
      this.getRenderState().ifPresent((s) -> {
         Image img = s.getRenderer().createImage(150, null, this.flag, 3, this.alpha, 0L, s.getBudget().getLimit(), false);
         this.label.setIcon(new ImageIcon(img));
      });
   }

   public void setEnabled(boolean flag)
   {
      this.enabled = flag;
      if(this.enabled) {
         this.startUpdates();
      }

   }

   @Override
   public void addObserver(Key key, Observer observer)
   {
      this.observers.addObserver(key, observer);
   }

   @Override
   public void removeObserver(Key key, Observer observer)
   {
      this.observers.removeObserver(key, observer);
   }

   @Override
   public String getName()
   {
      return STRINGS[3];
   }

   @Override
   public ComponentSource[] getOptions()
   {
      boolean stopwatchOn = Stopwatch.isEnabled();
      PerfOverlay self = this;
      boolean flag = stopwatchOn;
      MigLayoutProvider layout = new MigLayoutProvider(STRINGS[18], STRINGS[0], STRINGS[20]);
      ComponentSource[] options = new ComponentSource[]{
            new ChoiceOption<ErrorMetric>(new ContextKey(STRINGS[17]), PerfOption.METHOD, self, ErrorMetric::values, Enum::name, null)
            , new ChoiceOption<Mode>(new ContextKey(STRINGS[9]), PerfOption.WALK_METHOD, self, Mode::values, Enum::name, null)
            , new LabelledWidget(new ContextKey(STRINGS[22]), PerfOption.OLD_SORT, self)
            , new LabelledWidget(new ContextKey(STRINGS[7]), PerfOption.RANGE_START, self)
            , new LabelledWidget(new ContextKey(STRINGS[14]), PerfOption.RANGE_END, self)
            , new GroupItem2(new ContextKey(STRINGS[1]), 0, layout,
                  new LabelledWidget(new ContextKey(STRINGS[12]), PerfOption.OVERLAP, self)
                  , new LabelledWidget(new ContextKey(STRINGS[5]), PerfOption.INFLATE, self)
                  , new LabelledWidget(new ContextKey(STRINGS[25]), PerfOption.GO_BEHIND,
                        self), new LabelledWidget(new ContextKey(STRINGS[15]), PerfOption.BY_TAN, self))
            , new LabelledWidget(new ContextKey(STRINGS[19]), PerfOption.MAX_POINTS
                  , self)
            , new GroupItem2(new ContextKey(STRINGS[21]), 0, layout,
                  new LabelledWidget(new ContextKey(STRINGS[4]), PerfOption.HISTO_POINTS, self),
                  new LabelledWidget(new ContextKey(STRINGS[13]), PerfOption.HISTO_SPIKES, self))
            , new HistogramOption(this, new ContextKey(STRINGS[6]), PerfOption.HISTO, self),
            new GroupItem2(new ContextKey(STRINGS[2]), 0, layout,
                  new LabelledWidget(new ContextKey(STRINGS[10]), PerfOption.FREEZE_UPDATE, self),
                  new LabelledWidget(new ContextKey(STRINGS[8]), PerfOption.SHOW_FRUSTUM, self),
                  new LabelledWidget(new ContextKey(STRINGS[23]), PerfOption.SHOW_BB, self),
                  new LabelledWidget(new ContextKey(STRINGS[24]), PerfOption.COLORIZE_NODES, self)),
            new LabelledWidget(new ContextKey(STRINGS[16]), PerfOption.PERF, self)
      };
      if(flag) {
         int i = Counter.get();
         ++i;
         Counter.set(i);
      }

      return options;
   }

   @Override
   public Stream<Key> getOptionKeys()
   {
      return Stream.of(PerfOption.values());
   }

   @Override
   public Object getValue(Key key)
   {
      PerfOption opt = PerfOption.fromKey(key);
      Optional<RenderState2> state = this.getRenderState();
      if(opt != null) {
         switch(opt) {
         case METHOD:
            return state.map(RenderState2::getMetric).orElse(ErrorMetric.BOUNDING_BOX_INTERSECTS_FRUSTUM);
         case OLD_SORT:
            return state.map(RenderState2::isOldSort).orElse(Boolean.valueOf(false));
         case FREEZE_UPDATE:
            return Boolean.valueOf(RenderState2.frozen.get());
         case SHOW_BB:
            return state.isPresent()?Boolean
                  .valueOf(state.get().getBudget().isShowBounds()):Boolean.valueOf(false);
         case SHOW_FRUSTUM:
            return Boolean.valueOf(RenderState2.isShowFrustum());
         case HISTO_POINTS:
            return Boolean.valueOf(this.flag);
         case HISTO_SPIKES:
            return Double.valueOf(this.alpha);
         case COLORIZE_NODES:
            return Boolean.valueOf(RenderState2.isColorize());
         case WALK_METHOD:
            return state.map(RenderState2::getWalkMode).orElse(Mode.DEFAULT);
         case MAX_POINTS:
            return state.map(RenderState2::getBudget).map(Budget::getLimit).orElse(Long.valueOf(10000000L));
         case RANGE_START:
            return state.map(RenderState2::getRangeStart).orElse(Integer.valueOf(0));
         case RANGE_END:
            return state.map(RenderState2::getRangeEnd).orElse(Integer.valueOf(15));
         case OVERLAP:
            return Double.valueOf(SceneVisibilityGroup.getBlendRange());
         case PERF:
            double mainAverage = state.map(RenderState2::getMainStats).map(DoubleSummaryStatistics::getAverage)
                  .orElse(Double.valueOf(Double.NaN)).doubleValue();
            double auxAverage = state.map(RenderState2::getAuxStats).map(DoubleSummaryStatistics::getAverage)
                  .orElse(Double.valueOf(Double.NaN)).doubleValue();
            double readAverage = OctreeNode2.readStatistics().getAverage();
            double readRate = 1000.0D / readAverage / 1.0E6D;
            double writeAverage = OctreeNode2.writeStatistics().getAverage();
            double writeRate = 1000.0D / writeAverage / 1.0E6D;
            return String.format(STRINGS[11], new Object[]{Double.valueOf(mainAverage), Double.valueOf(auxAverage),
                  Double.valueOf(readAverage * 1.0E6D), Double.valueOf(readRate), Double.valueOf(writeAverage * 1.0E6D)
                  , Double.valueOf(writeRate)});
         case INFLATE:
            return Double.valueOf(ViewProjector.getAccumulated());
         case BY_TAN:
            return Boolean.valueOf(SceneVisibilityGroup.isEnabled());
         case GO_BEHIND:
            return Double.valueOf(SceneVisibilityGroup.getBias());
         }
      }

      return BindingFactory.super.getValue(key);
   }

   @Override
   public boolean setValue(Key key, Object value, boolean valueAdjusting)
   {
      boolean disabled = Stopwatch.isDisabled();
      PerfOption opt = PerfOption.fromKey(key);
      boolean flag = disabled;
      Optional<RenderState2> state = this.getRenderState();
      if(opt == null) {
         return false;
      } else {
         applied: {
            // while flag is set each case stops after its own work; otherwise it runs on into the next case
            switch(opt) {
            case GO_BEHIND:
               SceneVisibilityGroup.setBias(((Number)value).doubleValue());
               if(flag) {
                  break applied;
               }
            case BY_TAN:
               SceneVisibilityGroup.setEnabled(((Boolean)value).booleanValue());
               if(flag) {
                  break applied;
               }
            case HISTO_SPIKES:
               this.alpha = CollectionUtils.clamp(((Number)value).doubleValue(), 0.0D, 1.0D);
               this.refreshIcon();
               if(flag) {
                  break applied;
               }
            case HISTO_POINTS:
               this.flag = ((Boolean)value).booleanValue();
               this.refreshIcon();
               if(flag) {
                  break applied;
               }
            case OVERLAP:
               SceneVisibilityGroup.setBlend(((Number)value).doubleValue());
               if(flag) {
                  break applied;
               }
            case INFLATE:
               ViewProjector.setAccumulated(((Number)value).doubleValue());
               if(flag) {
                  break applied;
               }
            case OLD_SORT:
               state.ifPresent((s) -> {
                  s.setOldSort(((Boolean)value).booleanValue());
               });
               if(flag) {
                  break applied;
               }
            case SHOW_BB:
               if(!state.isPresent())
                  break applied;

               state.get().getBudget().setShowBounds(true);
               if(flag) {
                  break applied;
               }
            case FREEZE_UPDATE:
               RenderState2.frozen.set((Boolean)value);
               if(flag) {
                  break applied;
               }
            case SHOW_FRUSTUM:
               RenderState2.setShowFrustum(((Boolean)value).booleanValue());
               if(flag) {
                  break applied;
               }
            case COLORIZE_NODES:
               RenderState2.setColorize(((Boolean)value).booleanValue());
               if(flag) {
                  break applied;
               }
            case WALK_METHOD:
               state.ifPresent((s) -> {
                  s.setWalkMode((Mode)value);
               });
               if(flag) {
                  break applied;
               }
            case RANGE_START:
               int rangeStart = ((Number)value).intValue();
               state.ifPresent((s) -> {
                  s.setRangeStart(rangeStart);
               });
               if(flag) {
                  break applied;
               }
            case RANGE_END:
               int rangeEnd = ((Number)value).intValue();
               state.ifPresent((s) -> {
                  s.setRangeEnd(rangeEnd);
               });
               if(flag) {
                  break applied;
               }
            case MAX_POINTS:
               double frameTime = ((Number)value).doubleValue() / 1.0E6D;
               if(frameTime > 1.0D) {
                  AppContext3.findActive().ifPresent((context) -> {
                     context.setFrameTime(frameTime, true);
                  });
                  if(flag) {
                     break applied;
                  }
               }

               AppContext3.findActive().ifPresent((context) -> {
                  context.setFrameTime(1.0D, true);
               });
               if(flag) {
                  break applied;
               }
            case METHOD:
               if(value instanceof ErrorMetric && state.isPresent()) {
                  state.get().setMetric((ErrorMetric)value, true);
                  if(!flag) {
                     return false;
                  }
               }
               break applied;
            default:
               return false;
            }
         }

         state.ifPresent(RenderState2::refresh);
         state.ifPresent(RenderState2::flush);
         return true;
      }
   }

   @Override
   public AccessMode getState(Key key, Object value)
   {
      return AccessMode.ENABLED;
   }

   private Optional<RenderState2> getRenderState()
   {
      return AppContext3.findActive().map((c) -> {
         boolean checkNext = Stopwatch.isDisabled();
         List views = c.getViews(Filter5.VIEW3D);
         Iterator iterator = views.iterator();
         while(true) {
            if(checkNext) {
               if(!iterator.hasNext()) {
                  return null;
               }
            }

            RenderState2 resolved = ((AudioDevice)iterator.next()).getSession().getHolder().resolve();
            if(resolved != null) {
               return resolved;
            }
            checkNext = true;
         }
      });
   }
}
