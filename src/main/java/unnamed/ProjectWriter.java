package unnamed;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Writes a project or a part of it in the binary export format: the data streams that the
 * items write their tagged sections to.
 */
public class ProjectWriter extends DataOutputStream {

    public ProjectWriter(OutputStream out) {
        // Output is buffered, so callers must flush or close before the bytes reach out.
        super(new BufferedOutputStream(out));
    }
}
