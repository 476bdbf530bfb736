/*
 * Wraps an OWL existential restriction "some r.C" as a Concept and QCR, with a Role and an Atomic
 * qualifier taken from the filler. IDs come from a class-wide counter, and the restriction may
 * only be a superclass disjunct.
 */
package owl;

import main.Conjunction;
import main.Disjunction;

import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;

import uk.ac.manchester.cs.owl.owlapi.OWLObjectSomeValuesFromImpl;

public class Existential extends OWLObjectSomeValuesFromImpl implements Concept, QCR {

  private static final long serialVersionUID = 1L;
  /**
   * The first Existential gets ID 3000000, that is 3 × idRange.
   */
  private static Long nextID = 3L * Concept.idRange;
  
  private Role role;
  private Atomic qualifier;
  private Long id;
  
  public Existential(OWLObjectSomeValuesFrom some){
    super(some.getProperty(), 
        some.getFiller());
    
    this.role = new Role(((OWLObjectProperty) some.getProperty()).getIRI());
    
    // A OneOf filler such as {i} contributes its individual as the qualifier; any other non-atomic
    // filler leaves the qualifier null.
    if( some.getFiller() instanceof AtomicConcept) {
      this.qualifier = (AtomicConcept) some.getFiller();
    }else if( some.getFiller() instanceof OneOf) { // SOME of OBJECTONEOF(i)
      this.qualifier = ((OneOf) some.getFiller()).getIndividual();
    }
    
    this.id = nextID++;
  }

  @Override
  public Role getRole() {
    return this.role;
  }

  @Override
  public Atomic getQualifier() {
    return this.qualifier;
  }

  @Override
  public Disjunction asDisjunction() {
    return new Disjunction(this);
  }

  @Override
  public Conjunction asConjunction() {
    throw new IllegalArgumentException("Existential is not allowed as subclass.");
  }

  @Override
  public Long getID() {
    return this.id;
  }
  
  @Override
  public String toString(){
    return new StringBuilder("exist ")
        .append(this.role).append(".")
        .append(this.qualifier).toString();
  }

  @Override
  public int getCardinality() {
    return 1;
  }


}
