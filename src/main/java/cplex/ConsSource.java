/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package cplex;

public interface ConsSource {

}
