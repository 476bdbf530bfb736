/*
 * Rewrites a set of OWL axioms into subclass axioms of a normalized shape and returns them wrapped
 * as NormalizedAxiom objects. getTransformedAxioms puts each axiom of a supported type into
 * negation normal form and hands it to the axiom visitor. That visitor turns it into subclass
 * axioms, moves complements, quantifiers and cardinalities on the left into a disjunction under
 * owl:Thing, and splits conjunctions on the right and disjunctions and nominal sets on the left.
 * The two class-expression visitors then rewrite the left side (negative) and the right side
 * (positive), replacing nested complex parts with fresh classes. Each fresh class brings a
 * defining subclass axiom that is normalized in turn and added straight to the shared output set,
 * so output comes both from return values and from these side effects.
 */
package main;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.semanticweb.owlapi.model.AxiomType;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLAxiomVisitorEx;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassAssertionAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLClassExpressionVisitorEx;
import org.semanticweb.owlapi.model.OWLDifferentIndividualsAxiom;
import org.semanticweb.owlapi.model.OWLDisjointClassesAxiom;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLEquivalentClassesAxiom;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectComplementOf;
import org.semanticweb.owlapi.model.OWLObjectExactCardinality;
import org.semanticweb.owlapi.model.OWLObjectHasValue;
import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;
import org.semanticweb.owlapi.model.OWLObjectMaxCardinality;
import org.semanticweb.owlapi.model.OWLObjectMinCardinality;
import org.semanticweb.owlapi.model.OWLObjectOneOf;
import org.semanticweb.owlapi.model.OWLObjectPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyDomainAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyRangeAxiom;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectUnionOf;
import org.semanticweb.owlapi.model.OWLSameIndividualAxiom;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;
import org.semanticweb.owlapi.util.OWLAPIPreconditions;
import org.semanticweb.owlapi.util.OWLAPIStreamUtils;

import owl.AtLeast;
import owl.AtMost;
import owl.AtomicConcept;
import owl.Existential;
import owl.NormalizedAxiom;
import owl.OneOf;
import owl.Universal;

/**
 * One instance keeps its fresh-name counter and its output set for its whole life, so names and
 * axioms from earlier calls carry over to later ones.
 */
public class Normalize {
	
	/** The data factory to be used. */
	protected final Factory factory;
	
	/** The signature of the axiom set, including:
	 *  class names, individuals, data values and data and object property names*/
	protected final Set<OWLEntity> signature = new HashSet<OWLEntity>();
	/** The counter for the new concept name generation. */
	private int nameCounter = 0;
	
	/** Transformation for negative concepts. */
	private NegativeStructuralTransformation neg;
	
	/** Transformation for positive concepts. */
	private PositiveStructuralTransformation pos;
	
	/** The output axioms. */
	private Set<NormalizedAxiom> transformedAxioms = new HashSet<NormalizedAxiom>();
	
	/** The structural transformation. */
	private StructuralTransformation trans;
	
	/**
	 * Constructor of the normalization process.
	 * @param dataFactory The factory for owl object creation.
	 */
	public Normalize(Factory dataFactory) {
		// The assignment must come before the visitors are built, because the positive visitor's
		// constructor already calls the factory.
		this.factory = OWLAPIPreconditions.checkNotNull(dataFactory, "dataFactory cannot be null");
		
		this.neg = new NegativeStructuralTransformation();
		this.pos = new PositiveStructuralTransformation();
		this.trans = new StructuralTransformation();
	}


	/**
	 * Rewrites a class expression on the left of a subclass axiom. Complex fillers and conjuncts
	 * become fresh classes X with a defining axiom expression SubClassOf X (X SubClassOf
	 * expression for at-most fillers, whose polarity flips). The memo map gives the same
	 * expression the same name on every later visit.
	 */
	private class NegativeStructuralTransformation implements
			OWLClassExpressionVisitorEx<OWLClassExpression> {

		/** Map of performing. If the concept is already seen,
		 * the key is the original and the value is the new name. */
		private final Map<OWLClassExpression, OWLClass> seen = new HashMap<OWLClassExpression, OWLClass>();
		
		public NegativeStructuralTransformation() {
			
		}
		
		/**
		 * Check if the given object is already seen before
		 * If not then it is added to the map with a new name.
		 * @param ce the object to be checked
		 * @return boolean: object not seen before = true, otherwise false
		 */
		private boolean notSeen(OWLClassExpression ce) {
			// The name is stored before true is returned, so callers can read it back with
			// seen.get right away; on false the first name is reused and no second defining axiom
			// is emitted.
			if(!seen.containsKey(ce)) {
				OWLClass name = createNewName();
				seen.put(ce, name);
				
				return true;
			}
			return false;
		}
		
		protected OWLClass createNewName() {
			// Draws from the outer counter, which the positive visitor also advances, so no number
			// is handed out twice; the same expression met on both sides still gets two different
			// names, because each visitor has its own map.
			return factory.getOWLClass("", ":X" + nameCounter++);
		}
		
		@Override
		public OWLClassExpression doDefault(Object object) {
			// Expression kinds without their own visit method here come back unchanged.
			return (OWLClassExpression) object;
		}

		@Override
		public OWLClassExpression visit(OWLClass ce) {
			if(ce.isAnonymous()) {
				throw new IllegalStateException("Arbitrary class is not allowed");
			}
			if(ce.isBottomEntity() || ce.isTopEntity()) {
				// Both branches rebuild the class from its IRI through the factory, so top, bottom
				// and named classes come back as the factory's class objects.
				return factory.getOWLClass(ce.getIRI());
			} 
			return factory.getOWLClass(ce.getIRI());
		}

		@Override
		public OWLClassExpression visit(OWLObjectComplementOf ce) {
			// Complements come back as they are, with no renaming of their operand.
			return ce;
		}

		@Override
		public Universal visit(OWLObjectAllValuesFrom ce) {
			OWLClass cls;
			// An anonymous filler that is not a one-individual nominal is replaced by a fresh
			// class; named classes and one-individual nominals stay in place and are visited
			// recursively instead.
			if(ce.getFiller().isAnonymous() && isNotAnIndividual(ce.getFiller())) {
				if(notSeen(ce.getFiller())) {
					cls = seen.get(ce.getFiller());
					// The defining axiom puts the filler on the left and goes through the axiom
					// visitor itself, e.g. for all r.(A and B) becomes for all r.X with (A and B)
					// SubClassOf X.
					transformedAxioms.addAll(convertToNormal(
							factory.getOWLSubClassOfAxiom(ce.getFiller(), cls).accept(trans)));
				} 
				cls = seen.get(ce.getFiller());
				return factory.getOWLObjectAllValuesFrom(ce.getProperty(), cls);
			} 
			
			return factory.getOWLObjectAllValuesFrom(ce.getProperty(),
					   ce.getFiller().accept(this));
		}

		@Override
		public Existential visit(OWLObjectSomeValuesFrom ce) {
			OWLClass cls;
			// Same scheme as the universal case, so some r.(A or B) becomes some r.X with (A or B)
			// SubClassOf X.
			if(ce.getFiller().isAnonymous() && isNotAnIndividual(ce.getFiller())) {
				if(notSeen(ce.getFiller())) {
					cls = seen.get(ce.getFiller());
					transformedAxioms.addAll(convertToNormal(
							factory.getOWLSubClassOfAxiom((ce.getFiller()), cls).accept(trans)));
				} 
				cls = seen.get(ce.getFiller());
				return factory.getOWLObjectSomeValuesFrom(ce.getProperty(), cls);
			} 
			
			return factory.getOWLObjectSomeValuesFrom(ce.getProperty(),
							   ce.getFiller().accept(this));
		}

		/** Create a list of conjuncted concepts. */
		@Override
		public OWLClassExpression visit(OWLObjectIntersectionOf ce) {
			// Complex conjuncts become fresh classes defined by conjunct SubClassOf X; the other
			// conjuncts are visited by this visitor.
			ArrayList<OWLClassExpression> result= new ArrayList<OWLClassExpression>();
			Set<OWLClassExpression> conjuncts = ce.asConjunctSet();
			for(OWLClassExpression con : conjuncts) {
				if(con instanceof OWLObjectIntersectionOf) {
					/** Append conjunction to the high-lighted list. */
					conjuncts.addAll(con.asConjunctSet());
				} else {
					if(con.isAnonymous() && isNotAnIndividual(con)) {
						if(notSeen(con)) {
							OWLClass cls = seen.get(con);
							transformedAxioms.addAll(convertToNormal(
									factory.getOWLSubClassOfAxiom(con, cls).accept(trans)));
						}
						// Visiting the fresh name with this visitor just rebuilds it from its IRI.
						result.add(seen.get(con).accept(neg));
					} else {
						result.add(con.accept(neg));
					}
				}
			}
			
			return factory.getOWLObjectIntersectionOf(result);
		}

		@Override
		public OWLClassExpression visit(OWLObjectUnionOf ce) {
			// A union that is the whole left side is split by the axiom visitor before it gets
			// here; a nested union stays as it is.
			return ce;
		}
		
		@Override
		public OWLClassExpression visit(OWLObjectExactCardinality ce) {
			// An exact cardinality is the intersection of its min and max cardinality.
			return ce.asIntersectionOfMinMax().accept(this);
		}

		@Override
		public AtMost visit(OWLObjectMaxCardinality ce) {
			OWLClass cls;
			// At-most flips polarity, so the defining axiom here is X SubClassOf filler, and a
			// simple filler goes to the positive visitor rather than to this one.
			if(ce.getFiller().isAnonymous() && isNotAnIndividual(ce.getFiller())) {
				if(notSeen(ce.getFiller())) {
					cls = seen.get(ce.getFiller());
					transformedAxioms.addAll(convertToNormal(				
							factory.getOWLSubClassOfAxiom(cls, ce.getFiller()).accept(trans)));
				}
				cls = seen.get(ce.getFiller());
				return factory.getOWLObjectMaxCardinality(ce.getCardinality(), ce.getProperty(), cls);
			} 
			return factory.getOWLObjectMaxCardinality(ce.getCardinality(), ce.getProperty(), 
					ce.getFiller().accept(pos));
		}

		@Override
		public OWLClassExpression visit(OWLObjectMinCardinality ce) {
			OWLClass cls;
			if(ce.getFiller().isAnonymous() && isNotAnIndividual(ce.getFiller())) {
				if(notSeen(ce.getFiller())) {
					cls = seen.get(ce.getFiller());
					transformedAxioms.addAll(convertToNormal(
							factory.getOWLSubClassOfAxiom(ce.getFiller(), cls).accept(trans)));
				} 
				cls = seen.get(ce.getFiller());
				// At-least one means the same as an existential, so at least 1 r.(A or B) becomes
				// some r.X; any other number keeps its at-least form, e.g. at least 2 r.X.
				if(ce.getCardinality() == 1) {
					return factory.getOWLObjectSomeValuesFrom(ce.getProperty(), cls);
				} else {
					return factory.getOWLObjectMinCardinality(ce.getCardinality(), ce.getProperty(), cls);
				}
				
			} else if(ce.getCardinality() == 1) {
				return factory.getOWLObjectSomeValuesFrom(ce.getProperty(), ce.getFiller().accept(this));
			}
			
			return factory.getOWLObjectMinCardinality(ce.getCardinality(), ce.getProperty(), 
											ce.getFiller().accept(this));
		}

		@Override
		public OneOf visit(OWLObjectOneOf ce) {
			// Only more than one individual is rejected here, so an empty nominal passes, unlike
			// in the positive visitor.
			if(ce.individuals().count() > 1) { // safety check.
				throw new IllegalStateException("ObjectOneOf with more than one individual!");
			}
			
			return factory.getOWLObjectOneOf(ce.individuals());
		}

		@Override
		public Existential visit(OWLObjectHasValue ce) {
			// Writes a line to standard output on each call; has-value r:a is rewritten as some
			// r.{a}, and that nominal filler is visited by this visitor.
			System.out.println("Negative has value");
			OWLObjectSomeValuesFrom some = (OWLObjectSomeValuesFrom) ce.asSomeValuesFrom();
			return factory.getOWLObjectSomeValuesFrom(some.getProperty(),
					some.getFiller().accept(neg));
		}

	}
	
	/**
	 * Rewrites a class expression on the right of a subclass axiom. Complex fillers and disjuncts
	 * become fresh classes X with a defining axiom X SubClassOf expression (expression SubClassOf
	 * X for at-most fillers), using its own memo map apart from the negative one.
	 */
	private class PositiveStructuralTransformation implements
			OWLClassExpressionVisitorEx<OWLClassExpression> {

		/** Map of performing. */
		private final Map<OWLClassExpression, OWLClass> seen = new HashMap<OWLClassExpression, OWLClass>();
		
		/**
		 * The two seeded entries make notSeen report not Nothing and not Thing as already named,
		 * so a lookup turns them into Thing and Nothing with no fresh class and no defining axiom.
		 */
		public PositiveStructuralTransformation() {
			/** map Not Bottom to top. */
			seen.put(factory.getOWLObjectComplementOf(factory.getOWLNothing()), factory.getOWLThing());
			/** map Not Top to bottom. */
			seen.put(factory.getOWLObjectComplementOf(factory.getOWLThing()), factory.getOWLNothing());
		}

		/**
		 * Check if the given object is already seen before
		 * If not then it is added to the map with a new name.
		 * @param ce the object to be checked
		 * @return boolean: object not seen before = true, otherwise false
		 */
		private boolean notSeen(OWLClassExpression ce) {
			if(!seen.containsKey(ce)) {
				AtomicConcept name = createNewName();
				seen.put(ce, name);
				
				return true;
			}
			return false;
		}
		
		private AtomicConcept createNewName() {
			// Advances the same outer counter as the negative visitor.
			return factory.getOWLClass("", ":X" + nameCounter++);
		}
		
		@Override
		public OWLClassExpression doDefault(Object object) {
			return (OWLClassExpression) object;
		}

		@Override
		public AtomicConcept visit(OWLClass ce) {
			if(ce.isAnonymous()) {
				throw new IllegalStateException("Arbitrary class is not allowed");
			}
			if(ce.isBottomEntity() || ce.isTopEntity()) {
				// top and bottom entity can appear, but should have no effect
				return factory.getOWLClass(ce.getIRI());
			} 
			return factory.getOWLClass(ce.getIRI());
		}

		@Override
		public OWLClassExpression visit(OWLObjectComplementOf ce) {
			// The complement of a complex expression is pushed inward with getNNF and the result
			// is revisited, e.g. not (A and B) becomes (not A) or (not B), which then follows the
			// union rule; not A and not {a} are kept.
			if(ce.getOperand().isAnonymous() && isNotAnIndividual(ce.getOperand())) {
				OWLClassExpression ceNNF = ce.getNNF();
				return ceNNF.accept(this);
			} else {
				return ce;
			}
		}

		@Override
		public Existential visit(OWLObjectSomeValuesFrom ce) {
			OWLClass cls;
			if(ce.getFiller().isAnonymous() && isNotAnIndividual(ce.getFiller())) {
				// The naming direction is the reverse of the negative visitor's: some r.(A or B)
				// becomes some r.X with X SubClassOf (A or B).
				if(notSeen(ce.getFiller())) {
					cls = seen.get(ce.getFiller());
					transformedAxioms.addAll(convertToNormal(
							factory.getOWLSubClassOfAxiom(cls, ce.getFiller()).accept(trans)));
				}
				cls = seen.get(ce.getFiller());
				return factory.getOWLObjectSomeValuesFrom(ce.getProperty(), cls);
			} 
			return factory.getOWLObjectSomeValuesFrom(ce.getProperty(),
					ce.getFiller().accept(this));
		}

		@Override
		public Universal visit(OWLObjectAllValuesFrom ce) {
			OWLClass cls;
			if(ce.getFiller().isAnonymous() && isNotAnIndividual(ce.getFiller())) {
				if(notSeen(ce.getFiller())) {
					cls = seen.get(ce.getFiller());
					transformedAxioms.addAll(convertToNormal(
							factory.getOWLSubClassOfAxiom(cls, ce.getFiller()).accept(trans)));
				} 
				cls = seen.get(ce.getFiller());
				return factory.getOWLObjectAllValuesFrom(ce.getProperty(), cls);
			} 
			return factory.getOWLObjectAllValuesFrom(ce.getProperty(),
					ce.getFiller().accept(this));
		}

		@Override
		public OWLClassExpression visit(OWLObjectIntersectionOf ce) {
			// An intersection that is the whole right side is split by the axiom visitor into one
			// axiom per conjunct before it gets here.
			return ce;
		}

		@Override
		public OWLClassExpression visit(OWLObjectUnionOf ce) {
			ArrayList<OWLClassExpression> result = new ArrayList<OWLClassExpression>();
			Set<OWLClassExpression> disjuncts = ce.asDisjunctSet();
			for(OWLClassExpression dis : disjuncts) {
				if(dis instanceof OWLObjectUnionOf) { 
					/** -> OR AND Rule ! Add the disjuncts of dis to the 
					 * high-lighted list.*/
					disjuncts.addAll(dis.asDisjunctSet());
				} else {
					// Intersections and complements cannot stay inside the disjunction, so each
					// one gets a fresh X with X SubClassOf disjunct. For example, A or (B and C)
					// becomes A or X, and the axiom visitor then splits X SubClassOf (B and C)
					// into X SubClassOf B and X SubClassOf C.
					if(dis instanceof OWLObjectIntersectionOf || dis instanceof OWLObjectComplementOf) {  //-> OR Rule !
						// A OR-concept
						//-> OR Rule !
						if(notSeen(dis)) {
							OWLClass name = seen.get(dis);
							transformedAxioms.addAll(convertToNormal(
									factory.getOWLSubClassOfAxiom(name, dis).accept(trans)));
						}
						// For the seeded complements this lookup yields Thing or Nothing directly.
						result.add(seen.get(dis));
					} else {
						if(dis instanceof OWLObjectOneOf) {
							/** Split a nominal set into nominals of single individuals. */
							Set<OWLClassExpression> disjuncts2 = ((OWLObjectOneOf) dis).asObjectUnionOf().asDisjunctSet();
							// Each disjunct of the rewritten union is cast to a nominal and
							// rebuilt by the factory, so {a, b} turns into {a} or {b} inside the
							// result.
							for(OWLClassExpression each : disjuncts2) {
								OWLObjectOneOf uni = factory.getOWLObjectOneOf(((OWLObjectOneOf)each).individuals());
								result.add(uni);
							}
						} else {	
							//OR AND Rule
							result.add(dis.accept(this));
						}
					}		
				}
			}
			return factory.getOWLObjectUnionOf(result);
		}
		
		@Override
		public Existential visit(OWLObjectHasValue ce) {
			// Rewrites has-value r:a as some r.{a}; the one-individual filler is visited by this
			// visitor and so stays a nominal.
			OWLObjectSomeValuesFrom some = (OWLObjectSomeValuesFrom) ce.asSomeValuesFrom();
			return factory.getOWLObjectSomeValuesFrom(some.getProperty(),
					some.getFiller().accept(this));
		}
		
		@Override
		public OWLClassExpression visit(OWLObjectExactCardinality ce) {
			// An exact cardinality is named as the intersection of its min and max cardinality.
			OWLClassExpression minMax = ce.asIntersectionOfMinMax();
			// The whole min/max intersection is named with X SubClassOf (at least n r.C and at
			// most n r.C), and only X is returned; the axiom visitor then splits that definition
			// into one axiom per bound.
			if(notSeen(minMax)) {
				transformedAxioms.addAll(convertToNormal(
						factory.getOWLSubClassOfAxiom(seen.get(minMax), minMax).accept(trans)));
			}
			return seen.get(minMax);
		}

		@Override
		public OWLClassExpression visit(OWLObjectMaxCardinality ce) {
			OWLClass cls;
			if(ce.getFiller().isAnonymous() && isNotAnIndividual(ce.getFiller())) {
				// At-most flips polarity here as well: the definition is filler SubClassOf X, and
				// a simple filler goes to the negative visitor.
				if(notSeen(ce.getFiller())) {
					cls = seen.get(ce.getFiller());
					transformedAxioms.addAll(convertToNormal(
							factory.getOWLSubClassOfAxiom(ce.getFiller(), cls).accept(trans)));
				} 
				cls = seen.get(ce.getFiller());
				return factory.getOWLObjectMaxCardinality(ce.getCardinality(), ce.getProperty(), cls);
			} 
			return factory.getOWLObjectMaxCardinality(ce.getCardinality(), ce.getProperty(), 
					ce.getFiller().accept(neg));
		}

		@Override
		public OWLClassExpression visit(OWLObjectMinCardinality ce) {
			OWLClass cls;
			if(ce.getFiller().isAnonymous() && isNotAnIndividual(ce.getFiller())) {
				if(notSeen(ce.getFiller())) {
					cls = seen.get(ce.getFiller());
					transformedAxioms.addAll(convertToNormal(
							factory.getOWLSubClassOfAxiom(cls, ce.getFiller()).accept(trans)));
				} 
				cls = seen.get(ce.getFiller());
				// As in the negative visitor, at-least one becomes an existential.
				if(ce.getCardinality() == 1) {
					return factory.getOWLObjectSomeValuesFrom(ce.getProperty(), cls);
				} else {
					return factory.getOWLObjectMinCardinality(ce.getCardinality(), ce.getProperty(), cls);
				}
				
			} else if(ce.getCardinality() == 1) {
				return factory.getOWLObjectSomeValuesFrom(ce.getProperty(), ce.getFiller().accept(this));
			}
			
			return factory.getOWLObjectMinCardinality(ce.getCardinality(), ce.getProperty(), 
											ce.getFiller().accept(this));
		}

		@Override
		public OneOf visit(OWLObjectOneOf ce) {
			// isNotAnIndividual is true for any count other than one, so an empty nominal is
			// rejected here as well as one with several individuals.
			if(isNotAnIndividual(ce)) { // safety
				throw new IllegalStateException("ObjectOneOf with more than one individual!");
			}
			return factory.getOWLObjectOneOf(ce.individuals());
		}
	}
	
	/**
	 * Turns each supported axiom kind into subclass axioms and normalizes them case by case,
	 * calling the two concept visitors and, for split axioms, itself again.
	 */
	private class StructuralTransformation implements
			OWLAxiomVisitorEx<Collection<? extends OWLAxiom>> {

		public StructuralTransformation() {
			
		}
		
		private Collection<OWLAxiom> subClassOf(OWLClassExpression sub,
				OWLClassExpression sup) {
			// Wraps the built axiom without visiting it again, so results of the complement,
			// quantifier and cardinality rules are not normalized further by this visitor.
			return doDefault(factory.getOWLSubClassOfAxiom(sub, sup));
		}
		
		@Override
		public Collection<OWLAxiom> doDefault(Object o) {
			// Axiom kinds without their own visit method come back unchanged in a singleton;
			// convertToNormal later drops any that are not subclass axioms.
			return Collections.singleton((OWLAxiom)o);
		}

		@Override
		public Collection<OWLAxiom> visit(OWLClassAssertionAxiom axiom) {
			// A class assertion C(a) becomes {a} SubClassOf C and is then normalized like any
			// subclass axiom.
			return visit(axiom.asOWLSubClassOfAxiom());
		}

		@Override
		public Collection<OWLAxiom> visit(OWLDifferentIndividualsAxiom axiom) {
			Collection<OWLAxiom> returncol = new HashSet<OWLAxiom>();
			// One axiom yields several subclass axioms here; each is normalized on its own and the
			// results are merged into one set, so duplicates collapse.
			for(OWLSubClassOfAxiom ax : axiom.asOWLSubClassOfAxioms()) {
				returncol.addAll(visit(ax));
			}
			return returncol;
		}

		@Override
		public Collection<OWLAxiom> visit(OWLSameIndividualAxiom axiom) {
			Collection<OWLAxiom> returncol = new HashSet<OWLAxiom>();
			for(OWLSubClassOfAxiom ax : axiom.asOWLSubClassOfAxioms()) {
				returncol.addAll(visit(ax));
			}
			return returncol;
		}

		@Override
		public Collection<OWLAxiom> visit(OWLObjectPropertyAssertionAxiom axiom) {
			// A property assertion r(a, b) becomes {a} SubClassOf some r.{b}.
			return visit(axiom.asOWLSubClassOfAxiom());
		}

		@Override
		public Collection<OWLAxiom> visit(OWLDisjointClassesAxiom axiom) {
			Collection<OWLAxiom> returncol = new HashSet<OWLAxiom>();
			for(OWLSubClassOfAxiom ax : axiom.asOWLSubClassOfAxioms()) {
				returncol.addAll(visit(ax));
			}
			return returncol;
		}

		@Override
		public Collection<OWLAxiom> visit(OWLEquivalentClassesAxiom axiom) {
			Collection<OWLAxiom> returncol = new HashSet<OWLAxiom>();
			for(OWLSubClassOfAxiom ax : axiom.asOWLSubClassOfAxioms()) {
				returncol.addAll(visit(ax));
			}
			return returncol;
		}

		@Override
		public Collection<OWLAxiom> visit(OWLObjectPropertyDomainAxiom axiom) {
			// The domain axiom becomes a subclass axiom with an existential on the left, so it
			// falls into the existential rule below.
			return visit(axiom.asOWLSubClassOfAxiom());
		}

		@Override
		public Collection<OWLAxiom> visit(OWLObjectPropertyRangeAxiom axiom) {
			// The range axiom becomes Thing SubClassOf all r.C, which matches none of the earlier
			// cases and reaches the final rule.
			return visit(axiom.asOWLSubClassOfAxiom());
		}
		
		@Override
		public Collection<OWLAxiom> visit(OWLSubClassOfAxiom axiom) {
			// I create an axiom: ScriptNot(axiom) OR axiom = ScriptTOP
			// AND then normalize about NNF and distribute them by
			// the given rules.
			OWLClassExpression sub = axiom.getSubClass();
			OWLClassExpression sup = axiom.getSuperClass();
			// The cases are tried in this order, so complements win over the split rules: not A
			// SubClassOf (B and C) becomes Thing SubClassOf (B and C) or A here and is not split
			// per conjunct.
			if(sub instanceof OWLObjectComplementOf) {
				OWLObjectComplementOf negative = (OWLObjectComplementOf) sub;
				return subClassOf(
						factory.getOWLThing(),
						factory.getOWLObjectUnionOf(
								sup, negative.getOperand()).accept(pos));
			} else if(sup instanceof OWLObjectComplementOf) {
				// C SubClassOf not D becomes (C and D) SubClassOf Nothing, with the conjunction
				// rewritten by the negative visitor.
				OWLObjectComplementOf negative = (OWLObjectComplementOf) sup;
				return subClassOf(
						factory.getOWLObjectIntersectionOf(
						sub, negative.getOperand()).accept(neg), factory.getOWLNothing());
			} else if(sub instanceof OWLObjectAllValuesFrom) {
				OWLObjectAllValuesFrom all = (OWLObjectAllValuesFrom) sub;
				// for all r.C on the left moves to the right as its dual: Thing SubClassOf D or
				// some r.(NNF of not C).
				OWLClassExpression dual = 
						factory.getOWLObjectComplementOf(all.getFiller()).getNNF().accept(pos);
				OWLObjectSomeValuesFrom owlObjectSomeValuesFrom = 
						factory.getOWLObjectSomeValuesFrom(all.getProperty(), dual);
				return subClassOf(factory.getOWLThing(),
						factory.getOWLObjectUnionOf(
								sup, owlObjectSomeValuesFrom).accept(pos));
			} else if(sub instanceof OWLObjectSomeValuesFrom) {
				OWLObjectSomeValuesFrom some = (OWLObjectSomeValuesFrom) sub;
				// some r.C on the left becomes Thing SubClassOf D or all r.(NNF of not C).
				OWLClassExpression dual = 
						factory.getOWLObjectComplementOf(some.getFiller()).getNNF().accept(pos);
				OWLObjectAllValuesFrom owlObjectAllValuesFrom = 
						factory.getOWLObjectAllValuesFrom(some.getProperty(), dual);
				return subClassOf(factory.getOWLThing(),
						factory.getOWLObjectUnionOf(
								sup, owlObjectAllValuesFrom).accept(pos));
			} else if(sub instanceof OWLObjectMaxCardinality) {
				OWLObjectMaxCardinality max = (OWLObjectMaxCardinality) sub;
				// at most n r.C on the left turns into at least n+1 on the right, e.g. at most 2
				// r.A SubClassOf D becomes Thing SubClassOf D or at least 3 r.A.
				AtLeast owlObjectMinCardinality =
						factory.getOWLObjectMinCardinality(max.getCardinality()+1, 
								max.getProperty(), max.getFiller().accept(pos));
				return subClassOf(factory.getOWLThing(),
						factory.getOWLObjectUnionOf(
								sup, owlObjectMinCardinality).accept(pos));
			} else if(sub instanceof OWLObjectMinCardinality) {
				OWLObjectMinCardinality min = (OWLObjectMinCardinality) sub;
				// at least n r.C turns into at most n-1 on the right, e.g. at least 1 r.A
				// SubClassOf D gives Thing SubClassOf D or at most 0 r.A; the filler goes through
				// the negative visitor because at-most flips polarity.
				OWLObjectMaxCardinality max = 
						factory.getOWLObjectMaxCardinality(min.getCardinality()-1,
								min.getProperty(), min.getFiller().accept(neg));
				return subClassOf(factory.getOWLThing(),
						factory.getOWLObjectUnionOf(
								sup, max).accept(pos));
			} else if(sup instanceof OWLObjectIntersectionOf) {
				// C SubClassOf (A and B) is split into C SubClassOf A and C SubClassOf B, each
				// normalized again through this visitor.
				Set<OWLAxiom> distribute= new HashSet<OWLAxiom>();
				Set<OWLClassExpression> conjuncts = ((OWLObjectIntersectionOf)sup).asConjunctSet();
				for(OWLClassExpression con : conjuncts) {
					if(con instanceof OWLObjectIntersectionOf ) {
						/**-> OR AND rule: Append conjunction to the high-lighted list. */
						conjuncts.addAll(con.asConjunctSet());
					} 
					distribute.addAll(factory.getOWLSubClassOfAxiom(sub, con).accept(trans));
				}
				return distribute;
			} else if(sub instanceof OWLObjectUnionOf) {
				Set<OWLAxiom> distribute= new HashSet<OWLAxiom>();
				// (A or B) SubClassOf D is split into A SubClassOf D and B SubClassOf D, each
				// normalized again.
				Set<OWLClassExpression> disjuncts = ((OWLObjectUnionOf)sub).asDisjunctSet();
				for(OWLClassExpression dis : disjuncts) {
					if(dis instanceof OWLObjectUnionOf) {
						/**-> OR AND rule: Append disjunction to the high-lighted list. */
						disjuncts.addAll(dis.asDisjunctSet());
					} 
					distribute.addAll(factory.getOWLSubClassOfAxiom(dis, sup).accept(trans));
				}
				return distribute;
			} else if(sub instanceof OWLObjectOneOf && isNotAnIndividual(sub)) {
				/** Split the nominal set into one axiom per individual. */
				Set<OWLAxiom> distribute= new HashSet<OWLAxiom>();
				// {a, b} SubClassOf D becomes {a} SubClassOf D and {b} SubClassOf D; the
				// isNotAnIndividual test keeps a one-individual nominal from entering this case
				// again and recursing without end.
				Set<OWLClassExpression> disjuncts = ((OWLObjectOneOf) sub).asObjectUnionOf().asDisjunctSet();
				for(OWLClassExpression dis : disjuncts) {
					OneOf one = 
							factory.getOWLObjectOneOf(((OWLObjectOneOf)dis).individuals());
					distribute.addAll(
							factory.getOWLSubClassOfAxiom(one, sup).accept(trans));
				}
				return distribute;
			} else if(sup instanceof OWLObjectOneOf && isNotAnIndividual(sup)) {
				/** Rewrite the nominal set as a union of single-individual nominals. */
				OWLSubClassOfAxiom newAx = 
						factory.getOWLSubClassOfAxiom(sub,
								((OWLObjectOneOf)sup).asObjectUnionOf());
				// C SubClassOf {a, b} is revisited as C SubClassOf ({a} or {b}) and then handled
				// by the other rules like any union on the right.
				return (Collection) newAx.accept(trans);
			} 
			
			// All other axioms keep their shape, with the left side rewritten by the negative
			// visitor and the right side by the positive one, e.g. A SubClassOf some r.(B and C)
			// gives A SubClassOf some r.X plus X SubClassOf B and X SubClassOf C.
			return subClassOf(sub.accept(neg), sup.accept(pos));
		}
	}

	/**
	 * Check if the concept ce is not a class expression of a single individual.
	 */
	private boolean isNotAnIndividual(OWLClassExpression ce) {
		// Gives false only for a nominal with exactly one individual; a named class, {a, b} and an
		// empty nominal all give true, which is why callers pair it with isAnonymous.
		if(ce instanceof OWLObjectOneOf && ((OWLObjectOneOf)ce).individuals().count() == 1) {
			return false;
		}
		
		return true;
	}
	
	private Set<NormalizedAxiom> convertToNormal(Collection<? extends OWLAxiom> axioms) {
		// Only subclass axioms are wrapped; anything else in the collection is dropped without
		// notice.
		Set<NormalizedAxiom> normalAxioms = new HashSet<NormalizedAxiom>();
		for(OWLAxiom transAx : axioms) {
			if(transAx instanceof OWLSubClassOfAxiom) {
				NormalizedAxiom norm = new NormalizedAxiom((OWLSubClassOfAxiom)transAx);
				normalAxioms.add(norm);
			} 
		}
		return normalAxioms;
	}
	
	public AtMost positiveVisit(OWLObjectMaxCardinality ce) {
		// Applies the positive visitor to an at-most restriction; the cast holds because that
		// visit builds its result with the same factory call the negative visitor declares as
		// returning AtMost, and any fresh-name axioms go into the shared output set.
		return (AtMost) ce.accept(pos);
	}
	
	public Set<NormalizedAxiom> getTransformedAxioms(Set<OWLAxiom> axioms) {
		
		OWLAPIPreconditions.checkNotNull(axioms, "axioms cannot be null");
		// The signature is rebuilt from scratch on each call, whereas transformedAxioms is not
		// cleared, so axioms from earlier calls stay in the returned set.
		signature.clear();
		axioms.forEach(axiomIn -> OWLAPIStreamUtils.add(signature, axiomIn.signature()));
		
		// Axioms of other types are skipped and add nothing to the output.
		for(OWLAxiom ax : axioms) {
			/** Only these axiom types are normalized. */
			if(ax.isOfType(AxiomType.SUBCLASS_OF, AxiomType.EQUIVALENT_CLASSES,
					AxiomType.CLASS_ASSERTION, AxiomType.DIFFERENT_INDIVIDUALS,
					AxiomType.SAME_INDIVIDUAL, AxiomType.OBJECT_PROPERTY_ASSERTION,
					AxiomType.DISJOINT_CLASSES, AxiomType.OBJECT_PROPERTY_DOMAIN,
					AxiomType.OBJECT_PROPERTY_RANGE)) {
				// Each axiom is put into negation normal form before the axiom visitor sees it;
				// the visitor's return value is wrapped here, while the definitions of fresh names
				// were already added to the same set during the visit.
				transformedAxioms.addAll(
						convertToNormal(ax
											.getNNF()
											.accept(trans)));
			}
		}
		
		// Hands back the field itself, so later calls on this instance change a set the caller may
		// still hold.
		return transformedAxioms;
	}
	
}
