/*
 * Mirrors part of a nominal's label onto the nodes registered as related to it. Label axioms whose
 * superclass has nominals and whose subclass is not Thing are converted with getFromLabel against
 * this node's core and kept as possible merges. Each new one is pushed to every related node. A
 * newly related node gets all current possible merges plus the known atomic clauses as
 * subsumptions, and unregistering it withdraws the same set.
 */
package graph;

import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import main.Ontology;

import owl.Atomic;
import owl.NormalizedAxiom;

public class NominalNode extends Node{

	private HashSet<NormalizedAxiom> possibleMerges;
	private HashSet<Node> relatedNodesToNominal;
	
	public NominalNode(Atomic core, Ontology ontology, HashMap<Atomic, Node> nodeList, Deque<Node> activeNodes){
		
		super(core, ontology, nodeList,activeNodes);
	}

	@Override
	protected void initialize(){
		possibleMerges = new HashSet<NormalizedAxiom>();
		relatedNodesToNominal = new HashSet<Node>();
	}
	
	public void addRelatedNodeToNominal(Node node){
		// Set.add returns false for an already related node, so nothing is pushed to it twice.
		if(relatedNodesToNominal.add(node)){
			
			for(NormalizedAxiom ax : possibleMerges){
				node.logger.info("From " + node.getCore());
				node.addPossibleMerge(ax, super.getCore());
			}
			for(NormalizedAxiom axiom : this.getKnownAtomicClauses()){
				node.addSubsumption(axiom);
			}
		}
	}
	
	public void removeRelatedNodeFromNominal(Node node) {
		// Only a node that was actually registered has merges and subsumptions withdrawn.
		if(relatedNodesToNominal.remove(node)){
			for(NormalizedAxiom ax : possibleMerges){
				node.removePossibleMerge(ax, super.getCore());
			}				
			for(NormalizedAxiom axiom : this.getKnownAtomicClauses()){
				node.removeSubsumption(axiom);
			}
		}		
	}

	@Override
	public boolean addToLabel(NormalizedAxiom axiom){
		if(super.addToLabel(axiom)){
			if(axiom.getSuperClass().getNominals().size() > 0 && !axiom.getSubClass().isThing()){
				
				// Deduplicates the converted axiom, so related nodes hear of each distinct merge
				// once.
				if(possibleMerges.add(axiom.getFromLabel(super.getCore()))){
					
					for(Node n : relatedNodesToNominal){
						n.logger.info("Possible Merge from " + super.getCore());
						n.addPossibleMerge(axiom.getFromLabel(super.getCore()), super.getCore());
						// Each notified node is queued as active so it reprocesses its new merge.
						this.addActiveNode(n);
					}
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean removeFromLabel(NormalizedAxiom axiom) {
		if(super.removeFromLabel(axiom)){
			logger.info("Remove From Label (" + super.getCore() + ") the axiom: "+ axiom);
			if(axiom.getSuperClass().getNominals().size() > 0 && !axiom.getSubClass().isThing()){	
				// Withdrawal mirrors the add path and runs only if the converted axiom was
				// recorded.
				if(possibleMerges.remove(axiom.getFromLabel(super.getCore()))){
					for(Node n : relatedNodesToNominal){
						
						logger.info("Related to: (" + super.getCore() + ") = " + n.getCore());
						n.removePossibleMerge(axiom.getFromLabel(super.getCore()), super.getCore());
					}
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the live set rather than a copy.
	 */
	public Set<NormalizedAxiom> getPossibleMerges(){
		return possibleMerges;
	}
	
	public void print(){
		super.print();
		logger.info("[");
		for(Node n : relatedNodesToNominal)
			logger.info(n.getCore()+ " ");
		logger.info("]" + "\n");
	}
	
}
