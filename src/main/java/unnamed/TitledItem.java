package unnamed;

public interface TitledItem extends Attachment
{
    String getTitle();
    String getDescription();
}
