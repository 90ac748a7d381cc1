/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
