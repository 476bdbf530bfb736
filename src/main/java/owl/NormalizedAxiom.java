/*
 * Represents a normalized axiom of the form "conjunction of atoms subClassOf disjunction". It can
 * be built from an OWL subclass axiom whose sides are already wrapped Concepts, or from ready-made
 * parts. Besides the two sides it keeps a separate, mutable copy of the subclass conjuncts as
 * preconditions, which callers remove one by one with removeCondition until emptyCondition reports
 * true. It also offers comparisons by set inclusion, for duplicate, strength and trivial-axiom
 * checks.
 */
package owl;

import cplex.ConsSource;

import java.util.HashSet;
import java.util.Set;

import main.Conjunction;
import main.Disjunction;

import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;

public class NormalizedAxiom implements ConsSource {
  
  private Disjunction superClass;
  private Conjunction subClass;
  /**
   * A working copy of the subclass conjuncts; removing an entry here leaves subClass itself
   * unchanged.
   */
  private Set<Atomic> preConditionSet;  
  
  public NormalizedAxiom(OWLSubClassOfAxiom ax){
    this.superClass = ((Concept) ax.getSuperClass()).asDisjunction();
    this.subClass = ((Concept) ax.getSubClass()).asConjunction();
    // This copy requires asConjunctSet to return a HashSet, otherwise the cast throws
    // ClassCastException.
    this.preConditionSet = (Set<Atomic>) ( (HashSet<Atomic>) this.subClass.asConjunctSet() ).clone(); 
  }
  
  public NormalizedAxiom(Conjunction subclass, Disjunction superclass){
    this.subClass = subclass;
    this.superClass = superclass;
    this.preConditionSet = (Set<Atomic>) ( (HashSet<Atomic>) this.subClass.asConjunctSet() ).clone(); 
  }
  public NormalizedAxiom(Conjunction subclass){
    this(subclass, new Disjunction());
  }
  public NormalizedAxiom(Disjunction superclass){
    this(new Conjunction(), superclass);
  }
  /**
   * Shallow copy: both sides are shared with the original, but the precondition set is copied, so
   * removals on the clone leave the original untouched. It returns null if Object.clone raises
   * CloneNotSupportedException.
   */
  public NormalizedAxiom clone(){
    try {
      NormalizedAxiom ax = (NormalizedAxiom) super.clone();
      ax.preConditionSet = (Set<Atomic>) ( (HashSet<Atomic>) this.preConditionSet ).clone();
      return ax;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }
  public boolean isSubsumption(){
    if ( this.superClass.allAtomic() ) {
      return true;
    }
    return false;
  }
  public boolean hasKnownQCRs(){
    if(this.superClass.getQCRs().size() == this.superClass.size() && this.subClass.isThing()){
      return true;
    }
    return false;
  }
  
  /*Builds a new axiom whose subclass is this subclass without the
  * superclass disjuncts and with the core added*/
  public NormalizedAxiom getFromLabel(Atomic core){
    // For example, subclass {A,B,C}, superclass {B,D} and core K give {A,C,K} subClassOf {B,D}.
    HashSet<Atomic> subclassSet = new HashSet<Atomic>(this.subClass.asConjunctSet());
    subclassSet.removeAll(this.superClass.asDisjunctSet());
    subclassSet.add(core);
    return new NormalizedAxiom( new Conjunction(subclassSet),
        new Disjunction(this.superClass.asDisjunctSet()) );
  }
  
  public NormalizedAxiom(Atomic concept){
    // The subclass comes from Conjunction(true) instead of the empty Conjunction().
    this.subClass = new Conjunction(true);
    this.superClass = concept.asDisjunction();
    this.preConditionSet = (Set<Atomic>) ( (HashSet<Atomic>) this.subClass.asConjunctSet() ).clone(); 
  }
  
  public NormalizedAxiom(Atomic subConcept, Atomic superConcept){
    this.subClass = subConcept.asConjunction();
    this.superClass = superConcept.asDisjunction();
    this.preConditionSet = (Set<Atomic>) ( (HashSet<Atomic>) this.subClass.asConjunctSet() ).clone(); 
  }
  
  public Conjunction getSubClass(){
    return this.subClass;
  }
  
  public Disjunction getSuperClass(){
    return this.superClass;
  }
  
  public void removeCondition(Atomic atom){
    this.preConditionSet.remove(atom);
  }
  
  public boolean emptyCondition(){
    return this.preConditionSet.isEmpty();
  }
  
  
  public boolean isObvious(){
    // True when both sides hold the same set of atoms, as in "A subClassOf A".
    if(this.subClass.asConjunctSet().containsAll(this.superClass.asDisjunctSet()) &&
        this.superClass.asDisjunctSet().containsAll(this.subClass.asConjunctSet())){
      return true;
    } 
    return false;
  }
  
  public boolean isKnown(Atomic core){    
    // True exactly when the superclass is Nothing, or when the subclass is Thing and the
    // superclass is not the core concept.
    if (!this.superClass.isNothing() && (!this.subClass.isThing() || this.superClass.isConcept(core)) ){
      return false;
    }
    return true;
  }
  
  public boolean isStronger(NormalizedAxiom axiom){
    // True when this axiom has no more conditions and no more disjuncts than the argument. For
    // example, "A subClassOf B" is stronger than "A and C subClassOf B or D".
    if( axiom.subClass.asConjunctSet().containsAll(this.subClass.asConjunctSet()) &&
        axiom.getSuperClass().asDisjunctSet().containsAll(this.getSuperClass().asDisjunctSet()) ){
      return true;
    }
    
    return false;
  }
  
  public boolean isWeaker(NormalizedAxiom axiom){
    // The mirror of isStronger: this axiom has every condition and disjunct of the argument.
    if( this.subClass.asConjunctSet().containsAll(axiom.subClass.asConjunctSet()) &&
        this.getSuperClass().asDisjunctSet().containsAll(axiom.getSuperClass().asDisjunctSet()) ){
      return true;
    }
    
    return false;
  }
  
  public boolean equals(Object obj) {
    NormalizedAxiom axiom = (NormalizedAxiom) obj;
    if(this.subClass.equals(axiom.subClass) && 
        this.superClass.equals(axiom.superClass) ){
      return true;
    } else {
      return false;
    }
  }
  
  public int hashCode() {
    // Summing both side hashes keeps hashCode consistent with equals, which compares both sides.
    return this.subClass.hashCode() + this.superClass.hashCode();
  }
  
  public String toString() {
    return this.subClass.toString() + " subClassOf " + this.superClass.toString(); 
  }
  
}
