package unnamed;

public interface TitledItem extends Attachment
{
    String getId();
    String getTitle();
    String getDescription();
}
