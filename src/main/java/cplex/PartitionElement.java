/*
 * Turns a numeric vector into a chosen subset of decomposition members, keeping any Nominal ones
 * apart and counting the choices as alpha. Sigma is set separately, and the string form shows it
 * with the subset.
 */
package cplex;

import java.util.ArrayList;

import owl.Nominal;

public class PartitionElement {
	private ArrayList<DecompositionMember> positiveSet;
	private double alpha;
	private double sigma;
	private ArrayList<Nominal> nominals;

	public PartitionElement(double[] hold, ArrayList<DecompositionMember> decomSet) {
		this.positiveSet = new ArrayList<DecompositionMember>();
		this.nominals = new ArrayList<Nominal>();
		alpha = 0.0;
		for (int i = 0; i < hold.length; i++) {

			// Entries above 0.5 count as chosen, so hold {1.0, 0.2, 0.7} selects indices 0 and 2
			// and gives alpha 2.0; decomSet needs an entry at every index of hold.
			if (hold[i] > 0.5) {
				this.positiveSet.add(decomSet.get(i));

				if (decomSet.get(i) instanceof Nominal) {
					this.nominals.add((Nominal) decomSet.get(i));
				}
				alpha += 1;
			}
		}
	}

	public boolean containsNominal() {
		return !this.nominals.isEmpty();
	}

	/**
	 * @return the nominals
	 */
	public ArrayList<Nominal> getNominals() {
		return nominals;
	}

	public ArrayList<DecompositionMember> getPositiveSet() {
		return positiveSet;
	}

	public double getAlpha() {
		return alpha;
	}

	public double getSigma() {
		return sigma;
	}

	public void setSigma(double sigma) {
		this.sigma = sigma;
	}

	@Override
	public String toString() {
		int i;
		String s = "";
		// The loop joins all but the last member with commas and the last is added after it, so
		// the positive set must be nonempty.
		for (i = 0; i < this.positiveSet.size() - 1; i++) {
			s += this.positiveSet.get(i) + ",";
		}
		s += this.positiveSet.get(i);

		return "(<" + s + ">, " + this.sigma + ")";
	}

}
