package unnamed;

public interface TitledItem extends DataSource
{
    String getId();
    String getTitle();
    String getDescription();
}
