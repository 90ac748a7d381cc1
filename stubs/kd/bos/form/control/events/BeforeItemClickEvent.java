/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.form.control.events;

public class BeforeItemClickEvent extends ItemClickEvent {
    public BeforeItemClickEvent(Object source, String itemKey) {
        super(source, itemKey);
    }
}
