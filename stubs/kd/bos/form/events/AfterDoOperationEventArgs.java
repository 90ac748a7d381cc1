/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.form.events;

import java.util.EventObject;

public class AfterDoOperationEventArgs extends EventObject {
    public AfterDoOperationEventArgs(Object source) {
        super(source);
    }
}
