/*
 * Runs a worklist over graph nodes. run builds a node for each goal not yet in the concept map,
 * using NominalNode for Nominal goals, then processes queued nodes front-first until the queue is
 * empty, and finally prints every mapped node. The map and queue are passed to each node
 * constructor, so nodes share them.
 */
package main;

import graph.Node;
import graph.NominalNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Logger;

import owl.Atomic;
import owl.Nominal;

public class Reasoner {

	/**
	 * maps each concept to the node created for it
	 */
	private HashMap<Atomic, Node> nodesList;

	/**
	 * Nodes waiting to be processed, taken from the front in run.
	 */
	private Deque<Node> activeNodes;
	
	private Ontology ontology;
	
	private Set<Atomic> goals;
	
	 private static final Logger LOGGER = Logger.getLogger(Reasoner.class.getName());
	
	public Reasoner(Ontology ontology, Set<Atomic> goals) {
		this.ontology = ontology;
		this.goals = goals;
		this.activeNodes = new ArrayDeque<Node>();
		this.nodesList = new HashMap<>();
		
	}
	public void run() {
		for (Atomic goal : this.goals) {
			// A goal already in the map gets no new node.
			if(!this.nodesList.containsKey(goal)) {
				if(goal instanceof Nominal) {
					new NominalNode(goal, this.ontology, this.nodesList, this.activeNodes);
				} else {
					new Node(goal, this.ontology, this.nodesList, this.activeNodes);
				}
				
			}
		}
		
		while(!this.activeNodes.isEmpty()) {
			
			Node node = this.activeNodes.removeFirst();
			node.process();
		}
		
		// Printing waits until the queue is empty, so it shows the finished nodes.
		this.nodesList.values().forEach(n-> n.print());
	}



}
