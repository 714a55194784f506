/*
 * Builds a Swing strip of square buttons that drive one view: an expand button and six move
 * buttons always, and for a 3D view also face, projection, stereo-link and reflect buttons. The
 * constructor builds this button panel, which ends by calling updateState, and a separate footer
 * panel with one button; only the button panel is added to this container. setExpanded swaps
 * visibility between this container and the footer. updateState re-reads Session2 and the view's
 * linked and reflected flags to refresh selection, enablement and tool tips. Button actions run
 * through per-button listener objects, not through the interface callbacks this class implements.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ViewToolbar extends Container implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ComponentListener, ItemListener, ActionListener {
   /**
    * Passed straight to BoxLayout as its axis, so it must be a valid BoxLayout axis constant.
    */
   private int orientation = 0;
   /**
    * Checked only for null: while it is null, updateState returns without touching any button.
    */
   private AppContext3 workspace;
   /**
    * The view the buttons act on; its view type decides whether the 3D buttons are built, and it
    * supplies the footer's border colour.
    */
   AudioDevice viewState;
   /**
    * Side length in pixels of every button and of this container's preferred size.
    */
   private int buttonSize = 30;
   /**
    * Raised once for each button created in createToolbar, including stereo and reflect buttons
    * that end up not added; the footer button is not counted. A non-3D view gives 7 and a 3D view
    * gives 14.
    */
   private int buttonCount = 0;
   private JPanel toolbar;
   private JPanel footer;
   /**
    * Holds the last value passed to setExpanded; starts true.
    */
   private boolean expanded = true;
   /**
    * Created only for 3D views, and updateState dereferences it whenever the view is a FilterView.
    */
   JButton stereoButton;
   private JButton projectionButton;
   private JButton linkButton;
   /**
    * If either this or linkBinding is non-null, updateState shows the link button as selected.
    */
   private SettingsPanel2 linkTool;
   private JButton reflectButton;
   private BoundingBox2 linkBinding;
   private static final int[] STRING_MASKS = {30, 49, 11, 104, 56, 61, 90};
   private static final String[] strings;

   static {
      String[] decoded = new String[41];
      java.util.Arrays.fill(decoded, "");
      int count = decode("", '\t', 50, decoded, 0);
      decode("", '\u0010', 71, decoded, count);
      strings = decoded;
   }

   // Decodes length-prefixed, XOR-masked strings from data into out, starting at index count.
   private static int decode(String data, int firstLength, int key, String[] out, int count) {
      if (data.isEmpty()) {
         return count;
      }
      int length = firstLength;
      int pos = -1;
      while (true) {
         ++pos;
         char[] chars = data.substring(pos, pos + length).toCharArray();
         int index = 0;
         do {
            chars[index] = (char)(chars[index] ^ (key ^ STRING_MASKS[index % 7]));
            ++index;
         } while (index < chars.length);
         out[count++] = new String(chars).intern();
         pos += length;
         if (pos >= data.length()) {
            return count;
         }
         length = data.charAt(pos);
      }
   }

   public ViewToolbar(int orientation, AppContext3 workspace, AudioDevice viewState) {
      this.orientation = orientation;
      this.workspace = workspace;
      this.viewState = viewState;
      this.setLayout(new BorderLayout());
      // createToolbar runs first and calls updateState, which touches only toolbar buttons, so the
      // footer does not need to exist yet.
      this.toolbar = this.createToolbar();
      this.footer = this.createFooter();
      // Only the button panel is added, under the BorderLayout constraint in strings[36]; the
      // footer stays in a field and is reachable through getFooter.
      this.add(this.toolbar, strings[36]);
      // With a null background, AWT falls back to the parent's background.
      this.setBackground(null);
      this.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
      this.setVisible(true);
   }

   public JPanel createToolbar() {
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, this.orientation));
      // Every button follows one pattern: built through ButtonFactory with the shared key
      // strings[27] and a tool tip, forced to a buttonSize square, counted, then added.
      JButton b = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[21]), strings[27], "", null, new LocalizedText(strings[35]), this.buttonSize);
      ++this.buttonCount;
      b.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
      panel.add(b);
      // Clicking this first button calls setExpanded(true), which hides this container and shows
      // the footer.
      b.addActionListener( (e)-> {
         this.setExpanded(true);
      });
      b.addMouseListener(new HoverCursorListener(this));
      b = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[26]), strings[27], "", null, new LocalizedText(strings[6]), this.buttonSize);
      ++this.buttonCount;
      b.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
      panel.add(b);
      // Each move button gets its own PressActionListener tied to one ProjectionSetter direction.
      b.addMouseListener(this.createMoveHandler(ProjectionSetter.MOVE_LEFT));
      b = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[5]), strings[27], "", null, new LocalizedText(strings[16]), this.buttonSize);
      ++this.buttonCount;
      b.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
      panel.add(b);
      b.addMouseListener(this.createMoveHandler(ProjectionSetter.MOVE_UP));
      b = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[40]), strings[27], "", null, new LocalizedText(strings[18]), this.buttonSize);
      ++this.buttonCount;
      b.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
      panel.add(b);
      b.addMouseListener(this.createMoveHandler(ProjectionSetter.MOVE_DOWN));
      b = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[15]), strings[27], "", null, new LocalizedText(strings[19]), this.buttonSize);
      ++this.buttonCount;
      b.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
      panel.add(b);
      b.addMouseListener(this.createMoveHandler(ProjectionSetter.MOVE_RIGHT));
      b = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[38]), strings[27], "", null, new LocalizedText(strings[3]), this.buttonSize);
      ++this.buttonCount;
      b.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
      panel.add(b);
      b.addMouseListener(this.createMoveHandler(ProjectionSetter.MOVE_FORWARD));
      b = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[33]), strings[27], "", null, new LocalizedText(strings[23]), this.buttonSize);
      ++this.buttonCount;
      b.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
      panel.add(b);
      b.addMouseListener(this.createMoveHandler(ProjectionSetter.MOVE_BACKWARD));
      // The remaining buttons exist only for VIEW3D views; otherwise projectionButton,
      // stereoButton and reflectButton stay null.
      if (this.viewState.getViewType() == Filter5.VIEW3D) {
         b = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[39]), strings[27], "", null, new LocalizedText(strings[8]), this.buttonSize);
         ++this.buttonCount;
         b.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
         panel.add(b);
         b.addMouseListener(new PressHoverListener(this));
         b = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[1]), strings[27], "", null, new LocalizedText(strings[30]), this.buttonSize);
         ++this.buttonCount;
         b.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
         panel.add(b);
         // Face buttons get a PressBindingListener, each tied to one Binding3 face.
         b.addMouseListener(this.createViewHandler(Binding3.FRONT));
         b = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[17]), strings[27], "", null, new LocalizedText(strings[11]), this.buttonSize);
         ++this.buttonCount;
         b.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
         panel.add(b);
         b.addMouseListener(this.createViewHandler(Binding3.RIGHT));
         b = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[9]), strings[27], "", null, new LocalizedText(strings[2]), this.buttonSize);
         ++this.buttonCount;
         b.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
         panel.add(b);
         b.addMouseListener(this.createViewHandler(Binding3.UP));
         this.projectionButton = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[37]), strings[27], "", null, new LocalizedText(strings[12]), this.buttonSize);
         ++this.buttonCount;
         this.projectionButton.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
         panel.add(this.projectionButton);
         this.projectionButton.addMouseListener(new ProjectionToggleListener(this));
         // Unlike the buttons above, it takes a two-element list and is counted before the check
         // below, so it is counted even if it is not added.
         this.stereoButton = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[0], strings[14]), strings[27], "", null, new LocalizedText(strings[22]), this.buttonSize);
         this.stereoButton.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
         ++this.buttonCount;
         if (this.viewState instanceof AudioDevice) {
            AudioDevice fView = this.viewState;
            Session2 session = Session2.getInstance();
            // The initial selection needs both session.isEnabled(false) and a linked view, and the
            // same flag is passed on to the click listener.
            boolean activated = session.isEnabled(false);
            this.stereoButton.setSelected(activated && fView.isLinked());
            panel.add(this.stereoButton);
            this.stereoButton.addMouseListener(new ToolTipClickListener(this, session, fView, activated));
         }

         this.reflectButton = new JButton();
         this.reflectButton = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[4], strings[29]), strings[28], "", null, new LocalizedText(strings[24]), this.buttonSize);
         ++this.buttonCount;
         this.reflectButton.setPreferredSize(new Dimension(this.buttonSize, this.buttonSize));
         // Added and wired only when the view is a FilterView; otherwise it is built and counted
         // but never shown.
         if (this.viewState instanceof FilterView) {
            FilterView fv = (FilterView)this.viewState;
            panel.add(this.reflectButton);
            this.reflectButton.addMouseListener(new ToggleClickListener(this, fv));
         }
      }

      // Brings the new stereo and reflect buttons into line with session and view state before the
      // panel is returned.
      this.updateState();
      return panel;
   }

   /**
    * Each call makes a new listener, so no two move buttons share one.
    */
   private MouseAdapter createMoveHandler(ProjectionSetter moveDirection) {
      return new PressActionListener(this, moveDirection);
   }

   private MouseAdapter createViewHandler(Binding3 viewFace) {
      return new PressBindingListener(this, viewFace);
   }

   public void updateState() {
      // Decides further down whether a FilterView returns early or falls through to the block that
      // disables the link button.
      int[] flags = AudioDevice.getFlags();
      if (this.workspace == null) {
         return;
      } else {
         Session2 session = Session2.getInstance();
         Project2 project = session.getProject();
         // isEnabled(false) decides whether the stereo button can be pressed, and isEnabled(true)
         // whether it can show as selected.
         boolean isProjectActive = session.isEnabled(false);
         boolean isLicensed = session.isEnabled(true);
         if (this.viewState instanceof FilterView) {
            FilterView fView = (FilterView)this.viewState;
            boolean isLinked = fView.isLinked();
            this.stereoButton.setSelected(isLicensed && isLinked);
            this.stereoButton.setEnabled(isProjectActive);
            // The tool tip key follows the linked flag, but a project with no source overrides it:
            // a linked view whose project has getSource() null gets strings[32] instead of
            // strings[13].
            String key = isLinked ? strings[13] : strings[10];
            if (project.getSource() == null) {
               key = strings[32];
            }

            this.stereoButton.setToolTipText(LocalizedText.format(key));
            if (this.linkButton != null) {
               this.linkButton.setSelected(this.linkTool != null || this.linkBinding != null);
               this.linkButton.setEnabled(true);
            }

            boolean isReflected = fView.isReflected();
            this.reflectButton.setSelected(isReflected);
            String rKey = isReflected ? strings[31] : strings[7];
            this.reflectButton.setToolTipText(LocalizedText.format(rKey));
            // With non-null flags the FilterView branch ends here. With null flags it continues
            // into the block below, which disables the link button enabled just above and
            // deselects reflect.
            if (flags != null) {
               return;
            }
         }

         // Non-FilterView views always reach this block, and FilterView views reach it only when
         // flags is null.
         if (this.linkButton != null) {
            this.linkButton.setEnabled(false);
            this.reflectButton.setSelected(false);
         }

         return;
      }
   }

   private JPanel createFooter() {
      JPanel panel = new JPanel();
      panel.addMouseListener(new HoverCursorAdapter(this));
      panel.setLayout(new BorderLayout());
      // A 4-pixel matte border on every side, coloured from the view.
      panel.setBorder(BorderFactory.createMatteBorder(4, 4, 4, 4, this.viewState.getBorderColor()));
      // A single button with no constraint, so BorderLayout puts it in the centre; it is not
      // counted in buttonCount.
      JButton b = ButtonFactory.createButton(LocalizedText.EMPTY, ButtonFactory.listOf(strings[20]), strings[25], "", null, new LocalizedText(strings[34]), this.buttonSize);
      panel.add(b);
      panel.setVisible(true);
      b.addMouseListener(new PressAndHoverAdapter(this));
      return panel;
   }

   public void setProjection(ProjectionMode projection) {
      // projectionButton exists only for 3D views, so other views ignore this call. The button is
      // selected exactly when the projection is ORTHOGRAPHIC.
      if (this.projectionButton != null) {
         this.projectionButton.setSelected(projection == ProjectionMode.ORTHOGRAPHIC);
      }

   }

   public void setExpanded(boolean expand) {
      int[] flags = AudioDevice.getFlags();
      this.expanded = expand;
      // For true, this container is hidden and the footer shown, and with non-null flags that is
      // the end. With null flags, or for false, the lines below show this container, hide the
      // footer and refresh button state, so setExpanded(true) with null flags leaves the footer
      // hidden.
      if (this.expanded) {
         this.setVisible(false);
         this.footer.setVisible(true);
         if (flags != null) {
            return;
         }
      }

      this.setVisible(true);
      this.footer.setVisible(false);
      this.updateState();
   }

   /**
    * Counts buttons created, not buttons shown; see buttonCount.
    */
   public int getButtonCount() {
      return this.buttonCount;
   }

   public int getButtonSize() {
      return this.buttonSize;
   }

   public Component getComponent() {
      // Returns the view itself, so the view type must be an AWT Component.
      return this.viewState;
   }

   public JPanel getFooter() {
      return this.footer;
   }

   public boolean isExpanded() {
      return this.expanded;
   }

   public int getOrientation() {
      return this.orientation;
   }

   /**
    * The interface callbacks from here to the end have empty bodies, so any event sent to this
    * object directly does nothing.
    */
   public void keyPressed(KeyEvent event) {
   }

   public void keyReleased(KeyEvent event) {
   }

   public void keyTyped(KeyEvent event) {
   }

   public void mouseClicked(MouseEvent event) {
   }

   public void mouseDragged(MouseEvent event) {
   }

   public void mouseExited(MouseEvent event) {
   }

   public void mouseMoved(MouseEvent event) {
   }

   public void mousePressed(MouseEvent event) {
   }

   public void mouseReleased(MouseEvent event) {
   }

   public void mouseWheelMoved(MouseWheelEvent event) {
   }

   public void componentHidden(ComponentEvent event) {
   }

   public void componentMoved(ComponentEvent event) {
   }

   public void componentResized(ComponentEvent event) {
   }

   public void componentShown(ComponentEvent event) {
   }

   public void mouseEntered(MouseEvent event) {
   }

   /**
    * Action and item events are ignored too; the expand button reacts through its own lambda
    * instead.
    */
   public void actionPerformed(ActionEvent event) {
   }

   public void itemStateChanged(ItemEvent event) {
   }
}
