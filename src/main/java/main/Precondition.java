/*
 * Tracks, for each atomic concept and each normalized axiom whose subclass conjunction contains
 * it, the sets of conjunct atoms still missing before that axiom can apply. One ConditionSets
 * object is stored under every conjunct of an axiom's subclass, so a change made through one
 * atom's entry is seen through all of them. addAxiom updates this object in place.
 * addToTemporaryPreCond builds new alternatives into a separate Precondition, and updatePreCon
 * then copies those into this one. updatePreCon also reports the axioms that have an empty
 * condition set.
 */
package main;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import owl.Atomic;
import owl.NormalizedAxiom;

public class Precondition {

	/**
	 * this map maps the atomic concepts to the axiomsList and their possible
	 * preconditions
	 */
	private HashMap<Atomic, HashMap<NormalizedAxiom, ConditionSets>> conditionedOntology;

	public Precondition() {
		this.conditionedOntology = new HashMap<>();
	}

	/**
	 * For an axiom A ⊓ B ⊑ C, addAxiom(ax, A) stores the condition {B} under both A and B. A later
	 * addAxiom(ax, B) finds that shared entry and removes B, which leaves {} and marks the axiom
	 * as having an empty condition.
	 */
	public void addAxiom(NormalizedAxiom newAxiom, Atomic atom) {

		HashMap<NormalizedAxiom, ConditionSets> conceptMap = this.conditionedOntology
				.get(atom);

		if (conceptMap == null) {
			HashMap<NormalizedAxiom, ConditionSets> map = new HashMap<>();
			this.createAxiomConditions(map, newAxiom, atom);
		} else {
			ConditionSets possibleSet = conceptMap.get(newAxiom);
			if (possibleSet != null) {
				possibleSet.removeAtomicConcept(atom);
			} else {
				this.createAxiomConditions(conceptMap, newAxiom, atom);
			}
		}
	}

	/**
	 * Any existing ConditionSets for ax under another conjunct is replaced by the new object, so
	 * all conjuncts end up pointing at the same one.
	 */
	private void createAxiomConditions(
			HashMap<NormalizedAxiom, ConditionSets> map, NormalizedAxiom ax,
			Atomic atom) {

		ConditionSets axiomPreconditions = new ConditionSets();
		Set<Atomic> possibleCon = new HashSet<Atomic>();
		possibleCon.addAll(ax.getSubClass().asConjunctSet());
		possibleCon.remove(atom);

		axiomPreconditions.add(possibleCon);
		map.put(ax, axiomPreconditions);

		for (Atomic atomic : ax.getSubClass().asConjunctSet()) {
			this.conditionedOntology.computeIfAbsent(atomic, k -> new HashMap<>()).put(ax, axiomPreconditions);
		}

	}

	/**
	 * Reads conditions from this object but writes only into temp. Each existing condition set for
	 * the axiom yields one reduced set in temp. If none exists, the full subclass conjunction
	 * minus atom is used.
	 */
	public void addToTemporaryPreCond(Precondition temp, NormalizedAxiom newAxiom, Atomic atom) {
		
		HashMap<NormalizedAxiom, ConditionSets> conceptMap = this.conditionedOntology
		.get(atom);

        if (conceptMap == null) {
        	this.addToTemp(temp, newAxiom, atom ,null);
        } else {
        	
        	ConditionSets possibleSet = conceptMap.get(newAxiom);
        	if (possibleSet != null) {
				for (Iterator<Set<Atomic>> it = possibleSet.iterator();it
						.hasNext();) {
					
					this.addToTemp(temp, newAxiom, atom, it.next());
				}
        	} else {
        		this.addToTemp(temp, newAxiom, atom,null);
        	}
        }
        
	}

	private void createTempAxiomConditions(Precondition cond,
			HashMap<NormalizedAxiom, ConditionSets> map, NormalizedAxiom ax,
			Atomic atom, Set<Atomic> condSet) {

		ConditionSets axiomPreconditions = new ConditionSets();

		Set<Atomic> possibleCon;
		if (condSet == null) {
			// The set is copied so that removing atom does not change the axiom's conjunct set or
			// the caller's condition set.
			possibleCon = new HashSet<Atomic>(ax.getSubClass().asConjunctSet());
		} else {
			possibleCon = new HashSet<Atomic>(condSet);
		}

		possibleCon.remove(atom);

		axiomPreconditions.add(possibleCon);
		map.put(ax, axiomPreconditions);

		for (Atomic atomic : ax.getSubClass().asConjunctSet()) {
			// Writes into the target Precondition passed as cond, not into this, even though the
			// method runs on this instance.
			cond.conditionedOntology.computeIfAbsent(atomic, k -> new HashMap<>()).put(ax, axiomPreconditions);
		}

	}

	private void addToTemp(Precondition temp, NormalizedAxiom newAxiom,
			Atomic atom, Set<Atomic> condSet) {
		HashMap<NormalizedAxiom, ConditionSets> conceptMap = temp.conditionedOntology
				.get(atom);

		if (conceptMap == null) {

			HashMap<NormalizedAxiom, ConditionSets> map = new HashMap<>();
			this.createTempAxiomConditions(temp, map, newAxiom, atom, condSet);
		} else {

			ConditionSets possibleSet = conceptMap.get(newAxiom);
			if (possibleSet != null) {

				Set<Atomic> set;
				if(condSet == null) {
					set = new HashSet<>(newAxiom.getSubClass()
							.asConjunctSet());
				} else {
					set = new HashSet<>(condSet);
				}
				set.remove(atom);
				// Adds an alternative set rather than replacing the others. An equal set already
				// present is not duplicated because the outer collection is a HashSet.
				possibleSet.add(set);
			} else {
				this.createTempAxiomConditions(temp, conceptMap, newAxiom, atom,
						condSet);
			}

		}
		
	}

	/**
	 * Overwrites this object's entry for each atom and axiom with cond's ConditionSets object,
	 * shared rather than copied. An axiom is added to empty when any of its condition sets has no
	 * atoms left.
	 */
	public void updatePreCon(Precondition cond, HashSet<NormalizedAxiom> empty) {
		
		for (Atomic atom : cond.conditionedOntology.keySet()) {
			for (NormalizedAxiom axiom : cond.conditionedOntology.get(atom)
					.keySet()) {

				HashMap<NormalizedAxiom, ConditionSets> axiomMap = this.conditionedOntology
						.get(atom);

				if (axiomMap == null) {
					axiomMap = new HashMap<NormalizedAxiom, ConditionSets>();
					axiomMap.put(axiom, cond.conditionedOntology.get(atom).get(axiom));
					this.conditionedOntology.put(atom, axiomMap);
				} else {
					axiomMap.put(axiom, cond.conditionedOntology.get(atom)
							.get(axiom));
				}
				
				if(cond.conditionedOntology.get(atom).get(axiom).oneEmptyConSet()) {
					empty.add(axiom);
				}
			}
		}
	}
	


	@Override
	public String toString() {
		return this.conditionedOntology.toString();
	}

	/**
	 * Holds alternative condition sets for one axiom. The flag records whether any empty set has
	 * ever been added.
	 */
	private class ConditionSets implements Iterable<Set<Atomic>>{

		private Set<Set<Atomic>> conditionSetsList;
		/**
		 * Once true, this flag is never reset; removeAtomicConcept can only set it, never clear
		 * it.
		 */
		private boolean emptyCondition;

		public ConditionSets() {
			this.conditionSetsList = new HashSet<>();
			this.emptyCondition = false;
		}

		public void add(Set<Atomic> newCondSet) {
			this.conditionSetsList.add(newCondSet);
			if (newCondSet.isEmpty()) {
				this.emptyCondition = true;
			}

		}

		public boolean oneEmptyConSet() {
			return this.emptyCondition;
		}

		/**
		 * The outer set is rebuilt because removing an atom changes each inner set's hash.
		 * Re-adding each set through add also sets the empty flag when a set becomes empty.
		 */
		public void removeAtomicConcept(Atomic atom) {
			Set<Set<Atomic>> sets = this.conditionSetsList;
			this.conditionSetsList = new HashSet<>();
			for (Iterator<Set<Atomic>> it = sets.iterator(); it
					.hasNext();) {
				Set<Atomic> set = it.next();
				set.remove(atom);
				this.add(set);
			}

		}

		@Override
		public Iterator<Set<Atomic>> iterator() {
			
			return this.conditionSetsList.iterator();
		}
		
		@Override
		public String toString() {
			return this.conditionSetsList.toString();
		}
	}

}
