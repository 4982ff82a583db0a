/*
 * Marker interface with no methods, used to bound Presenter's Ui type.
 */
package calvovia.homepage;

public interface Ui {
}
