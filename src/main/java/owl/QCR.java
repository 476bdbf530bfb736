/*
 * Contract for qualified cardinality restrictions: role, qualifier, cardinality and equality.
 */
package owl;

import cplex.ConsSource;

public interface QCR extends ConsSource {
  public Role getRole();
  public Atomic getQualifier();
  public int getCardinality();
  public boolean equals(Object qcr);
}
