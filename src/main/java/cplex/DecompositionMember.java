/*
 * Empty marker interface for items that PartitionElement can place in its positive set.
 */
package cplex;

public interface DecompositionMember {

}
