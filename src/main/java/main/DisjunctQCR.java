/*
 * Holds a list of qualified cardinality restrictions as a constraint source, and compares two such
 * lists by their members regardless of order.
 */
package main;

import cplex.ConsSource;

import java.util.ArrayList;
import java.util.HashSet;

import owl.QCR;

public class DisjunctQCR implements ConsSource{
	private ArrayList<QCR> qcrs;

	/**
	 * Copies the set into a new list, whereas the list constructor keeps the caller's list itself.
	 */
	public DisjunctQCR(HashSet<QCR> qcrsSet) {
		this.qcrs = new ArrayList<QCR>(qcrsSet);
	}
	
	public DisjunctQCR(ArrayList<QCR> qcrs) {
		this.qcrs = qcrs;
	}
	
	public ArrayList<QCR> getList(){
		return qcrs;
	}
	
	public int size(){
		return qcrs.size();
	}
	
	@Override
	public String toString() {
		return qcrs.toString();
	}
	
	@Override
	public boolean equals(Object obj) {
		DisjunctQCR disQCRS = (DisjunctQCR) obj;
		if (disQCRS.qcrs.containsAll(this.qcrs) &&
			this.qcrs.containsAll(disQCRS.qcrs))
			return true;
		else
			return false;
	}
	
	@Override
	public int hashCode() {
		int sum = 0;
		for (QCR qcr: qcrs)		sum += qcr.hashCode();
		return sum;
	}
}
