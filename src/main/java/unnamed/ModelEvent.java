/*
 * Carries one ConfigStore, set at construction and returned by getModel.
 */
package unnamed;

public class ModelEvent
{
  private ConfigStore model = null;

  public ModelEvent(ConfigStore model)
  {
    this.model = model;
  }
  public ConfigStore getModel() {
    return this.model;
  }
}
