/*
 * Wraps an OWL union as a Concept that can appear only as a superclass disjunct. The whole union
 * becomes a single disjunct, and no ID counter is kept, so getID yields null.
 */
package owl;

import main.Conjunction;
import main.Disjunction;

import org.semanticweb.owlapi.model.OWLObjectUnionOf;

import uk.ac.manchester.cs.owl.owlapi.OWLObjectUnionOfImpl;

public class Union extends OWLObjectUnionOfImpl implements Concept {

  private static final long serialVersionUID = 1L;

  public Union(OWLObjectUnionOf union){
    super(union.operands());
  }
  
  @Override
  public Disjunction asDisjunction() {
    // The union is kept whole as one disjunct and not split into its operands.
    return new Disjunction(this);
  }

  @Override
  public Conjunction asConjunction() {
    throw new IllegalArgumentException("Union is not allowed as subclass.");
  }

  @Override
  public Long getID() {
    
    return null;
  }
}
