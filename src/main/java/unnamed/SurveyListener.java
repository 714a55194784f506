/*
 * Callback interface for a survey run, with begin and end calls per item, steps and updates
 * carrying a PropertyHolder, errors as ProjectEvent and a results call.
 */
package unnamed;

import java.util.EventListener;

public interface SurveyListener extends EventListener
{

    void onBegin(PropertyBase item);

    void onEnd(PropertyBase item);

    void onStep(PropertyHolder change);

    void onError(ProjectEvent change);

    void onFinish(PropertyBase results);

    void onUpdate(PropertyHolder progress);
}
