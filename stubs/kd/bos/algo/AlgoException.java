/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.algo;

public class AlgoException extends RuntimeException {
    public AlgoException(String message) {
        super(message);
    }
}
