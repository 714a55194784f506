/*
 * Holds three pointer-button flags plus an enabled flag that starts from Config4's default;
 * applyConfig clears the buttons and marks the snapshot initialized.
 */
package unnamed;

public class InputSnapshot {
    public boolean leftDown;
    public boolean rightDown;
    public boolean middleDown;
    public boolean enabled;
    public boolean initialized;
    
    public InputSnapshot() {
        leftDown = false;
        rightDown = false;
        middleDown = false;
        enabled = Config4.defaultEnabled;
        initialized = false;
    }
    
    public void applyConfig(Config4 currentConfig) {
        // Reset all pointer states
        leftDown = false;
        rightDown = false;
        middleDown = false;
        
        // With a null config, enabled keeps its earlier value.
        if (currentConfig != null) {
            enabled = currentConfig.isEnabled();
        }
        
        initialized = true;
    }
}
