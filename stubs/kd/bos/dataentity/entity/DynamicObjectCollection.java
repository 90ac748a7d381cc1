/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
