/*
 * Wraps an OWL universal restriction "all r.C" as a Concept and ConsSource, with a Role and an
 * Atomic qualifier and an ID from a class-wide counter. It may only be a superclass disjunct. It
 * can also be rewritten into the equivalent "max 0 r.(not C)" restriction, using the ontology's
 * factory and normalizer.
 */
package owl;

import cplex.ConsSource;

import main.Conjunction;
import main.Disjunction;
import main.Factory;
import main.Normalize;
import main.Ontology;

import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectMaxCardinality;
import org.semanticweb.owlapi.model.OWLObjectProperty;

import uk.ac.manchester.cs.owl.owlapi.OWLObjectAllValuesFromImpl;

public class Universal extends OWLObjectAllValuesFromImpl implements Concept, ConsSource {

  private static final long serialVersionUID = 1L;
  /**
   * The first Universal gets ID 4000000, that is 4 × idRange.
   */
  private static Long nextID = 4L * Concept.idRange;
  
  private Role role;
  private Atomic qualifier;
  private Long id;
  
  public Universal(OWLObjectAllValuesFrom all){
    super(all.getProperty(),
        all.getFiller());
    
    this.role = new Role(((OWLObjectProperty) all.getProperty()).getIRI());
    
    // A OneOf filler contributes its individual as the qualifier; any other non-atomic filler
    // leaves the qualifier null.
    if( all.getFiller() instanceof AtomicConcept) {
      this.qualifier = (AtomicConcept) all.getFiller();
    }
    else if(all.getFiller() instanceof OneOf){
      this.qualifier = ((OneOf) all.getFiller()).getIndividual();
    }
    this.id = nextID++;
  }
  
  public Long getID(){
    return this.id;
  }
  
  public Role getRole(){
    return this.role;
  }
  
  public Atomic getQualifier(){
    return this.qualifier;
  }
  
  @Override
  public Disjunction asDisjunction() {
    return new Disjunction(this);
  }

  @Override
  public Conjunction asConjunction() {
    throw new IllegalArgumentException("Universal is not allowed as subclass.");
  }

  @Override
  public String toString(){
    return new StringBuilder("all ")
        .append(this.role).append(".")
        .append(this.qualifier).toString();
  }

  /**
   * Uses the equivalence "all r.C" ≡ "max 0 r.(not C)". For example, "all r.A" becomes "max 0
   * r.(not A)". That restriction is normalized through positiveVisit and then wrapped, so
   * positiveVisit must return an OWLObjectMaxCardinality for the AtMost constructor.
   */
  public AtMost asAtMost(Ontology ontology) {
    Normalize normalize = ontology.getNormalize();
    Factory factory = ontology.getFactory();
    // The complement is built from the original OWL filler, not from the qualifier, so it negates
    // exactly what the restriction ranges over.
    OWLObjectMaxCardinality max = factory.getOWLObjectMaxCardinality(0, 
                                                                    this.role, 
                                                                    factory.getOWLObjectComplementOf(this.getFiller()));
    return new AtMost(normalize.positiveVisit(max));
    }
}
