/*
 * Represents a conjunction of atomic concepts and nominals as an unordered set, with the nominals
 * also kept in a separate set. Constructors build it from a set, a pair, an OWL intersection, a
 * single individual or a single concept, and an empty element set stands for top. Equality and
 * hashing depend only on the element set, so conjunctions with the same members in any order are
 * equal.
 */
package main;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.semanticweb.owlapi.model.OWLClassExpression;

import owl.Atomic;
import owl.AtomicConcept;
import owl.Intersection;
import owl.Nominal;
import owl.OneOf;

public class Conjunction {
	private Set<Atomic> elements;
	private HashSet<Nominal> nominals;
	
	/**
	 * Keeps the given set itself rather than a copy, so later add calls also change the caller's
	 * set; any nominals in it are also recorded.
	 */
	public Conjunction(Set<Atomic> elements) {
		this();
		this.elements = elements;
		for (Atomic elem : elements){
			if (elem instanceof Nominal)
				this.nominals.add((Nominal) elem);
		}
	}
	
	public Conjunction(Atomic concept1, Atomic concept2) {
		this();
		if (concept1 instanceof Nominal)	this.nominals.add((Nominal) concept1);
		if (concept2 instanceof Nominal)	this.nominals.add((Nominal) concept2);
		this.elements.add(concept1);
		this.elements.add(concept2);
	}

	/**
	 * Each OneOf conjunct is replaced by its individual and recorded as a nominal; a conjunct that
	 * is neither OneOf nor atomic makes the constructor throw.
	 */
	public Conjunction(Intersection conjunction) {
		this();
		for(OWLClassExpression conjunct: conjunction.asConjunctSet()) {
			
			if (conjunct instanceof OneOf) {
				this.elements.add(((OneOf)conjunct).getIndividual());
				this.nominals.add(((OneOf)conjunct).getIndividual());
			}else if (conjunct instanceof AtomicConcept)
				this.elements.add((AtomicConcept)conjunct);
			else 
				throw new IllegalArgumentException("Conjnction: only atomic concpet and individual on the LHS!");
		}
	}
	
	public Conjunction(OneOf individual) {
		this();
		this.elements.add(individual.getIndividual());
		this.nominals.add(individual.getIndividual());
	}
 
	/**
	 * OWL Thing adds nothing, which leaves the set empty so isThing reports top and toString
	 * prints "top".
	 */
	public Conjunction(AtomicConcept concept) {
		this(); 
		if (!concept.isOWLThing() )
    		this.elements.add(concept);
    }
	
	public Conjunction(Nominal individual) {
		this();
		this.elements.add(individual);
		this.nominals.add(individual);
	}

	public Conjunction(boolean top) {
		if (top) {
			this.elements = new HashSet<Atomic>();
			this.nominals = new HashSet<Nominal>();
		}		
	}
	public Conjunction() {
		this(true);		
	}
	
	public boolean isThing(){
		return this.elements.isEmpty();
	}
	
	public Set<Atomic> asConjunctSet() {
		return elements;
	}
	
	public int size(){
		return this.elements.size();
	}
	
	
	public HashSet<Nominal> getNominals() {
		return nominals;
	}

	@Override
	public String toString() {
		String s = "";
		
		if (this.elements.isEmpty())
			return "top";
		Iterator<Atomic> it = this.elements.iterator();
		while (it.hasNext()) {
			Atomic c = it.next();
			s += c;
			if (it.hasNext())
				s += " and ";
		}
		
		return s;
	}
	
	@Override
	public boolean equals(Object obj) {
			Conjunction conj = (Conjunction) obj;
			if (conj.elements.containsAll(this.elements) &&
					this.elements.containsAll(conj.elements))
				return true;
			else 
				return false;
	}
	
	/**
	 * Sums the element hashes, which ignores order and so agrees with the set-based equals; for
	 * example {A, B} and {B, A} give the same code.
	 */
	public int hashCode() {
		int code = 0;
		for(Atomic elem: this.elements)
			code += elem.hashCode();
		return code;
	}
	
	public void add(Atomic atom){
		elements.add(atom);
	}
}
