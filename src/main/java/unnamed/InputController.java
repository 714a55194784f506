package unnamed;

public abstract class InputController {
	protected InputController(AudioDevice device) {
	}
}
