/*
 * Wraps a single-individual OWL ObjectOneOf as a Concept and keeps the matching Nominal, so the
 * concept's ID is that individual's ID. It can be wrapped as a conjunction or a disjunction.
 */
package owl;

import main.Conjunction;
import main.Disjunction;

import org.semanticweb.owlapi.model.OWLObjectOneOf;

import uk.ac.manchester.cs.owl.owlapi.OWLObjectOneOfImpl;

public class OneOf extends OWLObjectOneOfImpl implements Concept {

  private static final long serialVersionUID = 1L;
  private Nominal individual;
  public OneOf(OWLObjectOneOf oneOf, Nominal individual){
    super(oneOf.individuals());
    // This check runs after super, so a set with two or more individuals is rejected, while an
    // empty set passes.
    if(oneOf.individuals().count() > 1){
      throw new IllegalStateException("ObjectOneOf with more than one individual!");
    }
    this.individual = individual;
  }

  public Nominal getIndividual(){
    return this.individual;
  }
  @Override
  public Disjunction asDisjunction() {
    System.out.print("As disjunction");
    return new Disjunction(this);
  }

  @Override
  public Conjunction asConjunction() {
    return new Conjunction(this);
  }

  @Override
  public Long getID() {
    // The ID comes from the stored Nominal, so a null individual cannot supply one.
    return this.individual.getID();
  }

}
