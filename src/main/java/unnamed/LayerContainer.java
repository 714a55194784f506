package unnamed;

import java.util.List;

public interface LayerContainer extends Project2 {

	List<SupplierHolder> getLayers();

	List<SiteNode> getFeatures();

	void refresh();

}
