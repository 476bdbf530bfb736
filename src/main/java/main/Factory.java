/*
 * Builds OWL API expressions through an OWLDataFactoryImpl and wraps them in the program's own
 * concept types. Each wrapper is cached in a map keyed by the OWL API object, so repeated requests
 * for the same class, individual, some/all restriction or min/max cardinality return the same
 * wrapper instance. One-of, union and intersection wrappers are created fresh on each call, and a
 * few methods pass plain OWL API objects through unwrapped. The cache maps are exposed by getters,
 * letting other code walk every wrapper created so far.
 */
package main;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.stream.Stream;

import org.semanticweb.owlapi.model.HasIRI;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLIndividual;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectComplementOf;
import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;
import org.semanticweb.owlapi.model.OWLObjectMaxCardinality;
import org.semanticweb.owlapi.model.OWLObjectMinCardinality;
import org.semanticweb.owlapi.model.OWLObjectOneOf;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectUnionOf;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;

import owl.AtLeast;
import owl.AtMost;
import owl.AtomicConcept;
import owl.Existential;
import owl.Intersection;
import owl.Nominal;
import owl.OneOf;
import owl.Union;
import owl.Universal;

import uk.ac.manchester.cs.owl.owlapi.OWLDataFactoryImpl;

public class Factory  {
    
	private static final long serialVersionUID = 1L;
	/**
	 * Underlying OWL API factory; its objects serve as the keys of the maps below, so every lookup
	 * relies on their equals and hashCode.
	 */
	private OWLDataFactoryImpl factory;
	
	/**
	 * One map per wrapped kind; each entry maps an OWL API expression to the single wrapper handed
	 * out for it.
	 */
	private HashMap<OWLClass, AtomicConcept> conceptList;
	private HashMap<OWLObjectSomeValuesFrom, Existential> existentialList;
	private HashMap<OWLObjectAllValuesFrom, Universal> universalList;
	private HashMap<OWLObjectMinCardinality, AtLeast> atleastList;
	private HashMap<OWLObjectMaxCardinality, AtMost> atmostList;
	private HashMap<OWLIndividual, Nominal> individualList;
    /**
     * THING and NOTHING are built once in the constructor but are not put in conceptList, so
     * getOWLClass for the same IRI returns a separate AtomicConcept.
     */
    private final AtomicConcept THING;//OWLThing
    private final AtomicConcept NOTHING;//OWLNothing
    
    public Factory() {
    		factory = new OWLDataFactoryImpl();
    		conceptList = new HashMap<OWLClass, AtomicConcept>();
    		existentialList = new HashMap<OWLObjectSomeValuesFrom, Existential>();
    		universalList = new HashMap<OWLObjectAllValuesFrom, Universal>();
    		atleastList = new HashMap<OWLObjectMinCardinality, AtLeast>();
    		atmostList = new HashMap<OWLObjectMaxCardinality, AtMost>();
    		individualList = new HashMap<OWLIndividual, Nominal>();
    		THING = new AtomicConcept(factory.getOWLThing());
    		NOTHING = new AtomicConcept(factory.getOWLNothing());
    }
    
    /**
     * Looks up without creating, returning null for a class that no getOWLClass call has wrapped
     * yet.
     */
    public AtomicConcept getClassOrNull(OWLClass newClass) {
    		return conceptList.get(newClass);
    }
    
    /**
     * Get-or-create: the OWL API class is built from the IRI, then the cached wrapper is returned
     * or a new one is stored. Two calls with the same IRI therefore give the same object, and the
     * other getOWLClass overloads follow the same pattern.
     */
    public AtomicConcept getOWLClass(IRI iri) {
		OWLClass newClass = factory.getOWLClass(iri);
		AtomicConcept concept = conceptList.get(newClass);
		if (concept == null) {
			concept = new AtomicConcept(newClass);
			conceptList.put(newClass, concept);
		}
		return concept;
	}
    
    /**
     * Same get-or-create as the IRI overload, with the class built from a namespace and a
     * remainder.
     */
    public AtomicConcept getOWLClass(String namespace, String remainder){
    		OWLClass newClass = factory.getOWLClass(namespace, remainder);
    		AtomicConcept concept = conceptList.get(newClass);
    		if (concept == null) {
    			concept = new AtomicConcept(newClass);
			conceptList.put(newClass, concept);
    		}
    		return concept;
    }
    
    /**
     * Passes straight through and returns a plain OWL API intersection rather than an Intersection
     * wrapper, unlike the collection overload further down.
     */
    public OWLObjectIntersectionOf getOWLObjectIntersectionOf(OWLClassExpression... operands){
    		return factory.getOWLObjectIntersectionOf(operands);
    }
    
    public OWLObjectComplementOf getOWLObjectComplementOf(OWLClassExpression operand){
    		return factory.getOWLObjectComplementOf(operand);
    }
    
	public AtomicConcept getOWLClass(HasIRI iri) {
		OWLClass newClass = factory.getOWLClass(iri);
		AtomicConcept concept = conceptList.get(newClass);
		if (concept == null) {
			concept = new AtomicConcept(newClass);
			conceptList.put(newClass, concept);
		}
		return concept;
	}

	public AtomicConcept getOWLClass(String iri) {
		OWLClass newClass = factory.getOWLClass(iri);
		AtomicConcept concept = conceptList.get(newClass);
		if (concept == null) {
			concept = new AtomicConcept(newClass);
			conceptList.put(newClass, concept);
		}
		return concept;
	}



	/**
	 * Individuals are cached like classes, keyed by the named individual, so each IRI maps to one
	 * Nominal whichever overload is used.
	 */
	public Nominal getOWLNamedIndividual(HasIRI iri) {
		OWLNamedIndividual namedIndi = factory.getOWLNamedIndividual(iri);
		Nominal individual = individualList.get(namedIndi);
		if (individual == null) {
			individual = new Nominal(namedIndi);
			individualList.put(namedIndi, individual);
		}
		return individual;
	}

	public Nominal getOWLNamedIndividual(IRI iri) {
		OWLNamedIndividual namedIndi = factory.getOWLNamedIndividual(iri);
		Nominal individual = individualList.get(namedIndi);
		if (individual == null) {
			individual = new Nominal(namedIndi);
			individualList.put(namedIndi, individual);
		}
		return individual;
	}

	public Nominal getOWLNamedIndividual(String iri) {
		OWLNamedIndividual namedIndi = factory.getOWLNamedIndividual(iri);
		Nominal individual = individualList.get(namedIndi);
		if (individual == null) {
			individual = new Nominal(namedIndi);
			individualList.put(namedIndi, individual);
		}
		return individual;
	}

	/**
	 * Only the first individual of the one-of is turned into a Nominal; the OneOf itself is new on
	 * each call and is not cached. Iterator.next throws NoSuchElementException if the expression
	 * yields no individuals.
	 */
	public OneOf getOWLObjectOneOf(OWLIndividual... individuals) {
		OWLObjectOneOf owlOne = factory.getOWLObjectOneOf(individuals);
		Iterator<OWLIndividual> it = owlOne.individuals().iterator();
		OWLIndividual ind = it.next();
		// Going through the IRI overload means the Nominal comes from the individual cache, so it
		// is the same instance getOWLNamedIndividual returns for that individual.
		Nominal individual = getOWLNamedIndividual(ind.asOWLNamedIndividual().getIRI());
		
		return new OneOf(owlOne, individual);
	}

	public OneOf getOWLObjectOneOf(Stream<? extends OWLIndividual> values) {
		OWLObjectOneOf owlOne = factory.getOWLObjectOneOf(values);
		Iterator<OWLIndividual> it = owlOne.individuals().iterator();
		OWLIndividual ind = it.next();
		Nominal individual = getOWLNamedIndividual(ind.asOWLNamedIndividual().getIRI());
		
		return new OneOf(owlOne, individual);
	}

	public OneOf getOWLObjectOneOf(Collection<? extends OWLIndividual> values) {
		OWLObjectOneOf owlOne = factory.getOWLObjectOneOf(values);
		Iterator<OWLIndividual> it = owlOne.individuals().iterator();
		OWLIndividual ind = it.next();
		Nominal individual = getOWLNamedIndividual(ind.asOWLNamedIndividual().getIRI());
		
		return new OneOf(owlOne, individual);
	}

	/**
	 * Existentials are cached per OWL API some-values-from expression, and the same pattern holds
	 * for universals and for min and max cardinalities. For cardinalities the number is part of
	 * the key: min 2 and min 3 on the same property and filler give two different AtLeast objects.
	 */
	public Existential getOWLObjectSomeValuesFrom(OWLObjectPropertyExpression property, OWLClassExpression classExpression) {
		OWLObjectSomeValuesFrom some = factory.getOWLObjectSomeValuesFrom(property, classExpression);
		Existential exist = existentialList.get(some);
		if (exist == null) {
			exist = new Existential(some);
			existentialList.put(some, exist);
		}
		return exist;
	}

	public Universal getOWLObjectAllValuesFrom(OWLObjectPropertyExpression property, OWLClassExpression classExpression) {
		OWLObjectAllValuesFrom all = factory.getOWLObjectAllValuesFrom(property, classExpression);
		Universal universal = universalList.get(all);
		if (universal == null) {
			universal = new Universal(all);
			universalList.put(all, universal);
		}
		return universal;
	}

	public AtMost getOWLObjectMaxCardinality(int cardinality, OWLObjectPropertyExpression property, OWLClassExpression classExpression) {
		OWLObjectMaxCardinality max = factory.getOWLObjectMaxCardinality(cardinality, property, classExpression);
		AtMost atmost = atmostList.get(max);
		if (atmost == null) {
			atmost = new AtMost(max);
			atmostList.put(max, atmost);
		}
		return atmost;
	}

	public AtLeast getOWLObjectMinCardinality(int cardinality, OWLObjectPropertyExpression property, OWLClassExpression classExpression) {
		OWLObjectMinCardinality min = factory.getOWLObjectMinCardinality(cardinality, property, classExpression);
		AtLeast atleast = atleastList.get(min);
		if (atleast == null) {
			atleast = new AtLeast(min);
			atleastList.put(min, atleast);
		}
			
		return atleast;
	}
    
	/**
	 * Unions are wrapped anew on each call and not cached, so two calls with the same operands
	 * give distinct Union objects.
	 */
	public Union getOWLObjectUnionOf(OWLClassExpression... operands) {
		return new Union(factory.getOWLObjectUnionOf(operands));
	}
	
	/**
	 * Declared to return the OWL API interface but actually returns a Union, so callers may cast
	 * the result back to Union.
	 */
	public OWLObjectUnionOf getOWLObjectUnionOf(Collection<? extends OWLClassExpression> operands) {
		return new Union(factory.getOWLObjectUnionOf(operands));
	}
	
	public OWLObjectUnionOf getOWLObjectUnionOf(Stream<? extends OWLClassExpression> operands) {
		return new Union(factory.getOWLObjectUnionOf(operands));
	}
	
	/**
	 * Returns an Intersection wrapper typed as the OWL API interface, unlike the varargs overload,
	 * which returns an unwrapped intersection.
	 */
	public OWLObjectIntersectionOf getOWLObjectIntersectionOf(Collection<? extends OWLClassExpression> operands) {
		return new Intersection(factory.getOWLObjectIntersectionOf(operands));
	}

	/**
	 * Axioms are passed through unwrapped and uncached.
	 */
	public OWLSubClassOfAxiom getOWLSubClassOfAxiom(OWLClassExpression subClass, OWLClassExpression superClass) {
		return factory.getOWLSubClassOfAxiom(subClass, superClass);
	}

	public AtomicConcept getOWLThing(){
		return THING;
	}
	public AtomicConcept getOWLNothing(){
		return NOTHING;
	}

	/**
	 * These getters return the live cache maps, so callers see every wrapper created so far, and
	 * any change they make alters later lookups.
	 */
	public HashMap<OWLObjectSomeValuesFrom, Existential> getExistentialList() {
		return existentialList;
	}

	public HashMap<OWLObjectAllValuesFrom, Universal> getUniversalList() {
		return universalList;
	}

	public HashMap<OWLObjectMinCardinality, AtLeast> getAtleastList() {
		return atleastList;
	}

	public HashMap<OWLObjectMaxCardinality, AtMost> getAtmostList() {
		return atmostList;
	}

	public HashMap<OWLIndividual, Nominal> getIndividualList() {
		return individualList;
	}

	public HashMap<OWLClass, AtomicConcept> getConceptList() {
		return conceptList;
	}

	
    
}
