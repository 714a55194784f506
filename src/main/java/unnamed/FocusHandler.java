package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Internal class used to receive focus events from child controls
 */
public class FocusHandler implements FocusListener {
        //<editor-fold defaultstate="collapsed" desc="FIELDS">
        /**
         * @see #getInstance()
         */
        @NotNull
        private static final FocusHandler instance = new FocusHandler();
        /**
         * @see #getFocusedComponent()
         */
        @Nullable
        protected Component focusedComponent = null;
        /**
         * @see #getPendingComponent()
         */
        @Nullable
        protected Component pendingComponent = null;
        //</editor-fold>

        /**
         * @return The current active instance of this object
         */
        @NotNull
        public static FocusHandler getInstance() {
                return instance;
        }

        //<editor-fold defaultstate="collapsed" desc="CTOR: FocusHandler()">
        /**
         * Instantiates the object to its default state
         */
        protected FocusHandler() {

        }
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="Accessor Methods">
        /**
         * Returns the component that currently has focus
         *
         * @return A reference to a component or null if not defined
         */
        @Nullable
        public Component getFocusedComponent() {
                return focusedComponent;
        }

        /**
         * Returns the pending component
         *
         * @return A reference to a component or null if not defined
         */
        @Nullable
        public Component getPendingComponent() {
                return pendingComponent;
        }

        /**
         * Sets the pending component
         *
         * @param component The reference to the pending component
         */
        public void setPendingComponent(@NotNull Component component) {
                this.pendingComponent = component;
        }

        /**
         * Removes the pending component if is equal to the specified
         *
         * @param component Reference to the target component
         * @return True if the two objects are equal
         */
        public boolean clearPendingComponent(@Nullable Component component) {
                if (pendingComponent != component) { return false; }
                pendingComponent = null;
                return true;
        }


        /**
         * Sets the actual component that has focus
         *
         * @param value A reference to the currently focused component
         */
        public void setFocusedComponent(@NotNull Component value) {
                if (getFocusedComponent() == value) { return; }

                AppContext3 context = AppContext3.getInstance();
                if (context != null)
                        //removes the focused component from the global update list
                        if (getFocusedComponent() instanceof KeyHandler) {
                                context.removeKeyHandler((KeyHandler) getFocusedComponent());
                        }

                //when a key handler loses focus it must release the key shortcuts it has installed
                if (getFocusedComponent() instanceof AudioDevice) { ((AudioDevice) getFocusedComponent()).resetKeyboardActions(); }


                this.focusedComponent = value;


                if (context != null)
                        //adds the focused component to the global update list
                        if (getFocusedComponent() instanceof KeyHandler) {
                                context.addKeyHandler((KeyHandler) getFocusedComponent());
                        }

                //resets the keyboard actions of the newly focused component
                if (getFocusedComponent() instanceof AudioDevice) { ((AudioDevice) getFocusedComponent()).resetKeyboardActions(); }
        }


        /**
         * Returns the currently focused component as a source of keyboard events
         *
         * @return The component
         */
        public AudioDevice getFocusedKeyboardComponent() {
                if (getFocusedComponent() instanceof AudioDevice) { return (AudioDevice) getFocusedComponent(); }
                return null;
        }
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="INTERFACE: java.awt.event.FocusListener">
        @Override
        public void focusGained(FocusEvent event) {
                setFocusedComponent(CollectionUtils.findAncestor(event.getComponent(), AudioDevice.class));
        }

        @Override
        public void focusLost(FocusEvent event) {

        }
        //</editor-fold>
}
