package unnamed;

import java.util.List;

/** Something that holds named records (points of an object, entries of an attachment) to choose from. */
public interface RecordSource {

    /** The records, in their order; empty when there are none. */
    List<Record2> getRecords();
}
