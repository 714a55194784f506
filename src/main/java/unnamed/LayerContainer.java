/*
 * Abstract project type that exposes its layers and features and can refresh itself.
 */
package unnamed;

import java.util.List;

public abstract class LayerContainer extends Project2 {

	public abstract List<SupplierHolder> getLayers();

	public abstract List<SiteNode> getFeatures();

	public abstract void refresh();

}
