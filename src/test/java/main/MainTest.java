/*
 * Runs the classifier end to end: each test writes axioms in OWL functional syntax to a temporary
 * file, calls Main.main with -i (and -g for a goals file), and captures what it prints. The test
 * then finds the Core: block of one class or individual and looks for exact lines such as "top
 * subClassOf E", or looks for normalized axioms printed elsewhere in the output. run swaps
 * System.out for a buffer and puts it back afterwards, so one test can call it several times in a
 * row.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** a run that never ends fails its test instead of stopping the build */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class MainTest {

	/**
	 * The field is static, so one directory serves every test in the class; createTempFile gives
	 * each ontology a fresh name in it, so several ontologies in one test don't overwrite each
	 * other.
	 */
	@TempDir
	static Path dir;

	/** writes an ontology of the given axioms (names in one namespace) */
	static Path ontology(String... axioms) throws Exception {
		Path file = Files.createTempFile(dir, "ontology", ".ofn");
		// Only the empty prefix is declared; owl:Thing in the axioms still parses because OWL 2
		// functional syntax predefines the owl: prefix.
		Files.writeString(file, "Prefix(:=<http://example.org/t#>)\nOntology(<http://example.org/t>\n"
				+ String.join("\n", axioms) + "\n)\n");
		return file;
	}

	/** runs main.Main with the given arguments and returns what it prints */
	static String run(String... args) throws Exception {
		// The real stream is kept so it can be restored, even when Main.main throws; otherwise
		// later tests would print into a buffer nobody reads.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Auto-flush pushes each println into the buffer at once, so nothing is lost if Main never
		// closes its stream.
		System.setOut(new PrintStream(buffer, true));
		try {
			Main.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	/**
	 * Shorthand for a single ontology with no goals file.
	 */
	static String classify(String... axioms) throws Exception {
		return run("-i", ontology(axioms).toString());
	}

	/** the lines of the Core: block that the output prints for the given node */
	static List<String> block(String output, String core) {
		// Blocks are separated by a line of 30 underscores, and the block for node A begins "Core:
		// A". For "Core: A\ntop subClassOf E\n" the result is ["Core: A", "top subClassOf E"].
		// Callers test whole lines, so "top subClassOf E" does not match "top subClassOf E or X".
		for (String block : output.split("______________________________\n")) {
			if (block.startsWith("Core: " + core + "\n")) {
				return Arrays.asList(block.split("\n"));
			}
		}
		// fail always throws; its generic return type only lets the call stand as the method's
		// result.
		return fail("no Core: block for " + core + " in\n" + output);
	}

	/**
	 * The README's example: A's existential/universal chain gives A ⊑ E; F is
	 * unsatisfiable once the clause that the clean rule removes leaves the
	 * arithmetic and F is processed again.
	 */
	@Test
	void classifiesTheExample() throws Exception {
		// Needs the basedir system property to name the project root that holds
		// examples/example.ofn; if it is unset, Path.of gets null and throws.
		String output = run("-i", Path.of(System.getProperty("basedir"), "examples", "example.ofn").toString());
		assertTrue(block(output, "A").contains("top subClassOf E"), output);
		assertTrue(block(output, "F").contains("top subClassOf bottom"), output);
	}

	@Test
	void cardinalityArithmeticDecidesSatisfiability() throws Exception {
		// A needs at least 3 r-successors in B, each of which is a C because B ⊑ C, yet it may
		// have at most 2 in C, so 3 > 2 leaves A unsatisfiable; with 2 instead of 3 the counts
		// fit.
		String output = classify("SubClassOf(:A ObjectMinCardinality(3 :r :B))",
				"SubClassOf(:A ObjectMaxCardinality(2 :r :C))", "SubClassOf(:B :C)");
		assertTrue(block(output, "A").contains("top subClassOf bottom"), output);

		output = classify("SubClassOf(:A ObjectMinCardinality(2 :r :B))",
				"SubClassOf(:A ObjectMaxCardinality(2 :r :C))", "SubClassOf(:B :C)");
		assertFalse(block(output, "A").contains("top subClassOf bottom"), output);
	}

	@Test
	void nominalQualifierInCardinality() throws Exception {
		// A nominal has one member, so at most 1 r-successor can be in {o}, and a minimum of 2
		// cannot be met.
		String output = classify("SubClassOf(:A ObjectMinCardinality(2 :r ObjectOneOf(:o)))");
		assertTrue(block(output, "A").contains("top subClassOf bottom"), output);

		/* a universal over a nominal in a disjunction becomes an at-most restriction */
		output = classify("SubClassOf(:A ObjectUnionOf(:B ObjectAllValuesFrom(:r ObjectOneOf(:o))))",
				"SubClassOf(:A ObjectSomeValuesFrom(:r :C))", "ClassAssertion(ObjectComplementOf(:C) :o)");
		// If A were not B, every r-successor would be o; but A has a successor in C and o is not
		// C, so A must be B.
		assertTrue(block(output, "A").contains("top subClassOf B"), output);
	}

	@Test
	void everyDisjunctionIsIntegerInTheIntegerPhase() throws Exception {
		// Each disjunct of the first union clashes with a max-1 restriction (2 B-successors
		// against at most 1 B, likewise for C), so A must come out unsatisfiable; the second union
		// is met by the 2 D-successors alone.
		String output = classify("SubClassOf(:A ObjectMinCardinality(2 :r :D))",
				"SubClassOf(:A ObjectUnionOf(ObjectMinCardinality(2 :r :B) ObjectMinCardinality(2 :r :C)))",
				"SubClassOf(:A ObjectUnionOf(ObjectMinCardinality(2 :r :D) ObjectMinCardinality(2 :r :E)))",
				"SubClassOf(:A ObjectMaxCardinality(1 :r :B))", "SubClassOf(:A ObjectMaxCardinality(1 :r :C))");
		assertTrue(block(output, "A").contains("top subClassOf bottom"), output);
	}

	@Test
	void owlThingQualifierCountsEverySuccessor() throws Exception {
		// Every B-successor is also an owl:Thing, so 2 successors break the limit of 1.
		String output = classify("SubClassOf(:A ObjectMinCardinality(2 :r :B))",
				"SubClassOf(:A ObjectMaxCardinality(1 :r owl:Thing))");
		assertTrue(block(output, "A").contains("top subClassOf bottom"), output);
	}

	@Test
	void removedSubsumptionKeepsSharedDecompositionMembers() throws Exception {
		// A's r-successor is both B and Y, and Y ⊑ X makes it an X, so ∃r.X ⊑ E gives A ⊑ E.
		String output = classify("SubClassOf(:A ObjectSomeValuesFrom(:r :B))",
				"SubClassOf(:A ObjectAllValuesFrom(:r :Y))", "SubClassOf(:B ObjectUnionOf(:X :Y))",
				"SubClassOf(:Y :X)", "SubClassOf(ObjectSomeValuesFrom(:r :X) :E)");
		assertTrue(block(output, "A").contains("top subClassOf E"), output);
	}

	@Test
	void clausesDerivedLateInProcessAreUsed() throws Exception {
		// The second disjunct clashes with at most 1 r.B, so A falls back to C and then to D.
		String output = classify("SubClassOf(:A ObjectUnionOf(:C ObjectMinCardinality(2 :r :B)))",
				"SubClassOf(:A ObjectMaxCardinality(1 :r :B))", "SubClassOf(:C :D)");
		assertTrue(block(output, "A").contains("top subClassOf D"), output);
	}

	@Test
	void disjointnessDomainAndRangeAreNormalized() throws Exception {
		// A lies in both of two disjoint classes and so is unsatisfiable.
		String output = classify("DisjointClasses(:B :C)", "SubClassOf(:A :B)", "SubClassOf(:A :C)");
		assertTrue(block(output, "A").contains("top subClassOf bottom"), output);

		// A's r-successor makes A a P through the domain, and the range makes the successor a Q as
		// well as a B, which meets the left side of the axiom for C.
		output = classify("ObjectPropertyDomain(:r :P)", "ObjectPropertyRange(:r :Q)",
				"SubClassOf(:A ObjectSomeValuesFrom(:r :B))",
				"SubClassOf(ObjectSomeValuesFrom(:r ObjectIntersectionOf(:B :Q)) :C)");
		assertTrue(block(output, "A").containsAll(List.of("top subClassOf P", "top subClassOf C")), output);
	}

	@Test
	void goalsFileNamesTheClassesToClassify() throws Exception {
		Path ontology = ontology("SubClassOf(:A :B)", "SubClassOf(:B :C)", "SubClassOf(:D :E)");
		// The goals ontology declares only A, so the output lists [A] on its own line and holds no
		// block for D.
		String output = run("-i", ontology.toString(), "-g", ontology("Declaration(Class(:A))").toString());
		assertTrue(output.contains("\n[A]\n"), output);
		assertTrue(block(output, "A").containsAll(List.of("top subClassOf B", "top subClassOf C")), output);
		assertFalse(output.contains("Core: D"), output);

		// Without -g every class is classified, so D's block appears.
		assertTrue(block(run("-i", ontology.toString()), "D").contains("top subClassOf E"));
	}

	/** a successor with no known qualifier goes to the one owl:Nothing node, so the run ends */
	@Test
	void successorWithoutQualifierReusesTheNothingNode() throws Exception {
		String output = classify("EquivalentClasses(:Hermit ObjectComplementOf(ObjectSomeValuesFrom(:knows owl:Thing)))",
				"SubClassOf(:Host ObjectSomeValuesFrom(:knows :Guest))");
		// The class-level Timeout turns a run that never ends here into a failure.
		assertTrue(block(output, "Host").contains("top subClassOf exist knows.Guest"), output);
	}

	/** resolution removes only the resolved disjunct of each premise */
	@Test
	void complementOfAClassIsSatisfiable() throws Exception {
		// Dead only negates Alive, so neither Cat nor Alive may become unsatisfiable.
		String output = classify("EquivalentClasses(:Dead ObjectComplementOf(:Alive))", "SubClassOf(:Cat :Alive)");
		assertTrue(block(output, "Cat").contains("top subClassOf Alive"), output);
		assertFalse(block(output, "Cat").contains("top subClassOf bottom"), output);
		assertFalse(block(output, "Alive").contains("top subClassOf bottom"), output);
	}

	@Test
	void cardinalityOnTheLeftKeepsItsFiller() throws Exception {
		String output = classify("SubClassOf(ObjectMinCardinality(3 :hasChild :Person) :BigFamily)",
				"SubClassOf(:Mum ObjectMinCardinality(4 :hasChild :Person))");
		// At least 3 hasChild.Person ⊑ BigFamily is printed as BigFamily or at most 2; a Mum has 4
		// such children, which rules out at most 2.
		assertTrue(output.contains("\ntop subClassOf BigFamily or max 2 hasChild.Person\n"), output);
		assertTrue(block(output, "Mum").contains("top subClassOf BigFamily"), output);

		output = classify("SubClassOf(ObjectMaxCardinality(1 :hasChild :Person) :Calm)",
				"SubClassOf(:Hermit ObjectMaxCardinality(0 :hasChild owl:Thing))");
		// A Hermit has no children at all, so it cannot have the 2 that the second disjunct asks
		// for.
		assertTrue(output.contains("\ntop subClassOf Calm or min 2 hasChild.Person\n"), output);
		assertTrue(block(output, "Hermit").contains("top subClassOf Calm"), output);

		/* the filler of a min cardinality on the left is a negative occurrence */
		output = classify("SubClassOf(ObjectMinCardinality(2 :r ObjectSomeValuesFrom(:s ObjectIntersectionOf(:A :B))) :D)",
				"SubClassOf(:C ObjectMinCardinality(2 :r :E))", "SubClassOf(:E ObjectSomeValuesFrom(:s :F))",
				"SubClassOf(:F :A)", "SubClassOf(:F :B)");
		// The existential inside the filler gets the fresh name X0, defined from A and B in either
		// order. Each of C's 2 E-successors has an s-successor in F, which is A and B, so C meets
		// at least 2 r.∃s.X0 and is a D.
		assertTrue(output.contains("\nA and B subClassOf X0\n") || output.contains("\nB and A subClassOf X0\n"), output);
		assertTrue(block(output, "C").contains("top subClassOf D"), output);
	}

	/** the node of an individual that a top-level axiom names is created when it is first looked up */
	@Test
	void topLevelAxiomNamingAnIndividual() throws Exception {
		// Every livesOn successor is earth, which is a Planet, so a Human lives on a Planet and is
		// an Earthling; alpha is a Planet nobody lives on.
		String output = classify("ObjectPropertyRange(:livesOn ObjectOneOf(:earth))", "ClassAssertion(:Planet :earth)",
				"ClassAssertion(:Planet :alpha)", "SubClassOf(:Human ObjectSomeValuesFrom(:livesOn owl:Thing))",
				"SubClassOf(ObjectSomeValuesFrom(:livesOn :Planet) :Earthling)");
		assertTrue(block(output, "Human").contains("top subClassOf Earthling"), output);

		// Anything that rules a Country is king, and king is Royal, so the block printed for
		// o_king lists Royal.
		output = classify("SubClassOf(ObjectSomeValuesFrom(:rules :Country) ObjectOneOf(:king))",
				"SubClassOf(:Monarch ObjectSomeValuesFrom(:rules :Country))", "ClassAssertion(:Royal :king)");
		assertTrue(block(output, "o_king").contains("top subClassOf Royal"), output);
	}
}
