package unnamed;

import java.util.Date;

/**
 * Condition checks for items that can have some access restrictions.
 */
public interface AccessPolicy {

	boolean isEnabled();

	boolean isLocked();

	boolean canRead(TransferState pageIx);

	boolean canReadAt(TransferState pageIx, Date time);

	boolean canWriteAt(TransferState pageIx, Date time);

	boolean canWrite(TransferState pageIx);

	boolean canDelete(TransferState pageIx);

	boolean isAvailableOn(Date time);

}
