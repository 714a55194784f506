package unnamed;

import java.util.Date;

/**
 * Describes the status of a data transfer between a source {@link AccessPolicy} and a destination
 * {@link AccessPolicy}.
 *
 * @see AccessPolicy
 */
public class TransferState {
        //<editor-fold defaultstate="collapsed" desc="FIELDS">
        public AccessPolicy source = null;//the source of the transfer
        public AccessPolicy destination = null;//the destination of the transfer
        public boolean valid = false; //a flag indicating whether a transfer has been set
        public TransferMode mode = null;//the cut\copy mode of the data transfer
        public Date timestamp = null;//a timestamp indicating when the transfer was established
        public AppContext3 project = null;//a reference to the project the transfer is applied on
        //</editor-fold>

        /**
         * Creates the object instance in an invalid state
         *
         * @param project The reference to the project object the transfer is associated with
         */
        public TransferState(final AppContext3 project) {
                this.project = project;
        }

        /**
         * Resets the object to an invalid state
         */
        public void reset() {
                this.source = null;
                this.destination = null;
                this.valid = false;
                this.timestamp = null;
                this.mode = null;
        }

        /**
         * Returns whether the object is in a valid state
         *
         * @return True if the transfer is flagged, 'project', 'source', 'destination' and 'timestamp' are set,
         * neither policy is available on the timestamp and the destination accepts this transfer
         */
        public boolean isValid() {
                if (!valid) { return false; }//not flagged for a data transfer
                if (project == null) { return false; }//does not contain a valid project reference
                if (source == null) { return false; }//does not contain a source policy
                if (destination == null) { return false; }//does not contain a destination policy
                if (timestamp == null) { return false; }//does not contain a timestamp

                if (source.isAvailableOn(timestamp)) { return false; }//the source policy is available for the timestamp
                if (destination.isAvailableOn(timestamp)) { return false; }//the destination policy is available for the timestamp
                if (!destination.canRead(this)) { return false; }//the destination does not accept this transfer

                return true;
        }

        /**
         * Sets the fields of the instance to given parameters
         *
         * @param mode      The type of the transfer: cut\copy
         * @param source    The source of the transfer
         * @param timestamp The time the transfer is established
         */
        public boolean setTransfer(TransferMode mode,
                                   AccessPolicy source,
                                   Date timestamp) {
                this.valid = false;
                if (source == null) { return false; }
                switch (mode) {
                        case CUT: if (!source.isEnabled()) { return false; }
                }

                if (!source.isLocked()) { return false; }

                this.mode = mode;
                this.source = source;
                this.timestamp = timestamp;
                return true;
        }

        public boolean isExpired(final Date timestamp) {
                return false;
        }

}
