/*
 * A DataSource that also exposes a title and a description.
 */
package unnamed;

public interface TitledItem extends DataSource
{
    String getTitle();
    String getDescription();
}
