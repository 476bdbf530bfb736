/*
 * Records a directed link between two nodes, labelled with roles that are each flagged known or
 * not. Building an edge registers it in both endpoints' edge maps, keyed by the node at the other
 * end.
 */
package graph;

import java.util.HashMap;

import owl.Role;

public class Edge {
	
	private Node to;
	private Node from;
	private HashMap<Role, Boolean> label;
	
	public Edge(Node from, Node to, boolean known, Role role){
		label = new HashMap<Role, Boolean>();
		this.from = from;
		this.to = to;		
		label.put(role, known);
		from.addOutgoingEdge(to, this);
		to.addIncomingEdge(from, this);
	}
	
	
	public boolean addRole(Role role, boolean known){
		// A role is stored when it is new, or upgraded when it was unknown and now arrives known.
		// A known role is never downgraded, and true means the label changed.
		if((!label.containsKey(role)) || (known && (!label.get(role))))
		{
			label.put(role, known);
			return true;		
		}		
		return false;	
	}

}
