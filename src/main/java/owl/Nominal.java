/*
 * Wraps a named OWL individual as a nominal Concept that is also Atomic and a ConsSource. Each
 * nominal draws its ID from a class-wide counter and can stand on either side of an axiom.
 */
package owl;

import cplex.ConsSource;

import java.util.Optional;

import main.Conjunction;
import main.Disjunction;

import org.semanticweb.owlapi.model.OWLNamedIndividual;

import uk.ac.manchester.cs.owl.owlapi.OWLNamedIndividualImpl;

public class Nominal extends OWLNamedIndividualImpl implements Concept, Atomic, ConsSource {
  private static final long serialVersionUID = 1L;
  private Long id;  
  /**
   * The first Nominal gets ID 2000000, that is 2 × idRange.
   */
  private static Long nextID = 2L * Concept.idRange;

  public Nominal(OWLNamedIndividual individual){
    super(individual.getIRI());
    this.id = nextID++;
  }
  
  public Long getID(){
    return this.id;
  }
  
  public Disjunction asDisjunction() {
    return new Disjunction(this);
  }

  public Conjunction asConjunction() {
    return new Conjunction(this);
  }
  
  @Override
  public String toString(){
    Optional<String> s = super.getIRI().getRemainder();
    if(s.isPresent()){
      // Prefixes the IRI remainder with "o_", so a remainder "a" prints as "o_a"; if there is no
      // remainder the result is null.
      return new StringBuilder("o_").append(s.get()).toString();
    }
    return null;
  }
  
  public boolean equals(Object obj) {
    if (obj instanceof Nominal) {
      Nominal nominal = (Nominal) obj ;
      if (nominal.id == this.id) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }
  
  
}
