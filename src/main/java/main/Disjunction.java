/*
 * Represents a disjunction of concepts as a sorted element set. The QCR, universal and nominal
 * members are also kept in three separate hash sets, so callers can reach each kind without
 * scanning. Each constructor first runs the no-argument constructor to create the four empty sets,
 * then fills the element set and the matching side set together. Equality and hashing use only the
 * element set, and an empty set stands for bottom.
 */
package main;

import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.semanticweb.owlapi.model.OWLClassExpression;

import owl.AtLeast;
import owl.AtMost;
import owl.Atomic;
import owl.AtomicConcept;
import owl.Concept;
import owl.Existential;
import owl.Nominal;
import owl.OneOf;
import owl.QCR;
import owl.Union;
import owl.Universal;

public class Disjunction {
    private SortedSet<Concept> elements;
    private HashSet<QCR> qcrs;
    private HashSet<Universal> universals;
    private HashSet<Nominal> nominals;
    
    /**
     * The given set is stored itself, replacing the empty TreeSet made by this(). Later changes by
     * the caller therefore show up in elements, but not in the side sets filled here.
     */
    public Disjunction(SortedSet<Concept> elements) {
    	this();
		this.elements = elements;
		for (Concept elem : elements){
			if (elem instanceof QCR)
				this.qcrs.add((QCR) elem);
			else if (elem instanceof Universal)
				this.universals.add((Universal) elem);
			else if (elem instanceof Nominal)
				this.nominals.add((Nominal) elem);
		}
	}
    
    public Disjunction(Atomic concept1, Atomic concept2) {
		this();
		// Both operands go into a sorted set, so two operands that compare as equal yield a
		// one-element disjunction.
		this.elements.add((Concept) concept1);
		this.elements.add((Concept) concept2);
		for (Concept elem : elements){
			if (elem instanceof QCR)
				this.qcrs.add((QCR) elem);
			else if (elem instanceof Universal)
				this.universals.add((Universal) elem);
			else if (elem instanceof Nominal)
				this.nominals.add((Nominal) elem);
		}
	}
    
    public Disjunction(Union disjunction) {
		this();
		for(OWLClassExpression disjunct: disjunction.asDisjunctSet()) {
			
			// A one-of disjunct is stored as the individual from getIndividual, in both elements
			// and nominals, rather than as the one-of expression itself.
			if (disjunct instanceof OneOf){
				this.elements.add(((OneOf)disjunct).getIndividual());
				this.nominals.add(((OneOf)disjunct).getIndividual());
			}else if (disjunct instanceof Concept)
				this.elements.add((Concept)disjunct);
			
			
			// Classification runs on the disjunct as given, so each disjunct can land in at most
			// one of the three side sets.
			if (disjunct instanceof QCR)
				this.qcrs.add((QCR) disjunct);
			else if (disjunct instanceof Universal)
				this.universals.add((Universal) disjunct);
			else if (disjunct instanceof Nominal)
				this.nominals.add((Nominal) disjunct);
		}
	}
    
    @Override
    public boolean equals(Object obj) {
    		// Two disjunctions are equal when each element set contains the other, so order and
    		// construction path do not matter; the side sets are not compared.
    		Disjunction disj = (Disjunction) obj;
    		if (disj.elements.containsAll(this.elements) &&
    				this.elements.containsAll(disj.elements))
    			return true;
    		else 
    			return false;
    }
    
    /**
     * Returns the live internal set, so additions or removals made through it are not mirrored in
     * the QCR, universal or nominal sets.
     */
    public SortedSet<Concept> asDisjunctSet(){
    		return this.elements;
    }
    
    public boolean allAtomic(){
    		for(Concept elem: this.elements)
    			if (elem instanceof Atomic)
    				continue;
    			else 
    				return false;
    		// Also reached for an empty disjunction, so bottom counts as all atomic.
    		return true;
    }
    
    public Disjunction(AtomicConcept member) {
		this();
		// owl:Nothing is dropped, leaving an empty element set, which isNothing and toString treat
		// as bottom.
		if (!member.isOWLNothing())
			this.elements.add(member);
	}
    
    public Disjunction(Universal member) {
		this();
		this.elements.add(member);
		this.universals.add(member);
	}
    
    public Disjunction(Existential member) {
		this();
		this.elements.add(member);
		this.qcrs.add(member);
	}
    
    public Disjunction(AtLeast member) {
		this();
		this.elements.add(member);
		this.qcrs.add(member);
	}
    
    public Disjunction(AtMost member) {
		this();
		this.elements.add(member);
		this.qcrs.add(member);
	}

    public Disjunction(OneOf nominal) {
    		this();
    		// Only single-individual one-of expressions are accepted; with two or more individuals
    		// this throws before anything is added.
    		if (nominal.individuals().count() > 1)
    			throw new IllegalStateException("ObjectOneOf with more than one individual!");
    		this.elements.add(nominal.getIndividual());
    		this.nominals.add(nominal.getIndividual());
    }
    
    public Disjunction(Nominal ind) {
		this();
		this.elements.add(ind);
		this.nominals.add(ind);
	}
    
    
	/**
	 * With false, no set is created and every field stays null, so any method that reads elements
	 * throws NullPointerException. With true, the result is the empty bottom disjunction.
	 */
	public Disjunction(boolean bottom) {
		if (bottom){
			elements = new TreeSet<Concept>();
			qcrs = new HashSet<QCR>();
			universals = new HashSet<Universal>();
			nominals = new HashSet<Nominal>();
		}		
	}
	public Disjunction() {
		this(true);		
	}
	
	public HashSet<QCR> getQCRs(){
		return qcrs;
	}
	
	public int size(){
		return elements.size();
	}
	
	public HashSet<Universal> getUniversals() {
		return universals;
	}

	public HashSet<Nominal> getNominals() {
		return nominals;
	}
	
	@Override
	public String toString() {
		String s = new String();
		
		// Example: elements {A, B} print as "A or B" in sorted order, while an empty set prints
		// "bottom".
		if (this.elements.isEmpty())
			return "bottom";
		Iterator<Concept> it = this.elements.iterator();
		while (it.hasNext()) {
			Concept c = it.next();
			s += c;
			if (it.hasNext())
				s += " or ";
		}
		return s;
	}

	public int hashCode() {
		// Summing the element hashes is independent of order, which matches equals, since equals
		// also ignores order.
		int code = 0;
		for(Concept elem: this.elements)
			code+=elem.hashCode();
		return code;
	}
	
	public boolean isNothing() {
		return this.elements.isEmpty();
	}

	public boolean isConcept(Atomic concept) {
		// True only for a one-element disjunction whose single element equals the given concept.
		if (this.size() == 1)
			if (this.elements.first().equals(concept))
				return true;
		return false;
	}
}
