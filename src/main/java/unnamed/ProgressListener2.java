package unnamed;

import java.util.EventListener;

// listener notified of progress reports
public interface ProgressListener2 extends EventListener {

    public void handle(SourceHolder progress);

}
