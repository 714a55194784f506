/*
 * Picks the Swing button for a widget from its layout kind: kind BUTTON gives a ButtonBinding
 * component, and every other kind gives a BooleanCheckBoxEditor built with the stored style.
 */
package unnamed;

import javax.swing.AbstractButton;

public class ButtonWidget extends LabelledWidget {
   public ButtonFactory style;

   public ButtonWidget(LocalizedText messages, Key key, Context3 ctx, ButtonFactory style, LayoutSpec binding) {
      super(messages, key, ctx, binding);
      this.style = style;
   }

   @Override
   public AbstractButton createComponent() {
      int flag = LayoutSpec.checkDebug();
      AbstractButton button;

      switch (this.layout.getKind()) {
         case BUTTON:
            button = new ButtonBinding(this).getComponent();
            // When checkDebug returns nonzero, the ButtonBinding component is dropped and the code
            // falls through to the checkbox editor. Only a zero flag returns it.
            if (flag != 0) {
               break;
            }
            return button;
         default:
            break;
      }

      button = new BooleanCheckBoxEditor(this, this.style).getComponent();
      return button;
   }
}
