/*
 * Holds fixed integer values for the rest of the program: a long list of int constants, followed
 * by int arrays of hexadecimal literals. The class has no methods and no instance state, and none
 * of its fields refers to another, so no order of calls or setup is needed. The int constants are
 * compile-time constants, so their values are copied into whatever code reads them. The arrays are
 * built once, when the class is first initialized, and every reader then shares those same array
 * objects. Many int constants share a value, and many arrays hold values that appear in other
 * arrays too.
 */
package app.resources;

/**
 * final blocks subclassing. With no constructor declared, Java supplies a public no-argument one,
 * but every field is static, so an instance would carry no state of its own.
 */
public final class ResourceIds
{
	/**
	 * Each int field is a compile-time constant, so javac copies the number into every class that
	 * reads it; after changing a value here, callers must be recompiled too or they keep the old
	 * number. Values are not unique across the list: resIdA2 and resIdA3 are both 5, and resIdA1,
	 * resIdC4 and resIdE1 are all 0. No value can therefore be mapped back to one field.
	 */
	public final static int resIdA1 = 0;
	/**
	 * The 2 and 3 suffixes move together for the first letters: A2 and A3 are both 5, B2 and B3
	 * both 6, and so on by one per letter up to H2 and H3, both 12. They part at I, where I2 is 15
	 * and I3 is 13.
	 */
	public final static int resIdA2 = 5;
	public final static int resIdA3 = 5;
	/**
	 * The upper-case 6-suffixed fields count up by one from A6 = 6 to T6 = 25 with no gap. There
	 * is no U6, and the count starts again at V6 = 0 and runs to Z6 = 4, so V6 shares its value
	 * with resIdA1.
	 */
	public final static int resIdA6 = 6;
	/**
	 * The upper-case 7-suffixed fields step by exactly one per letter, from A7 = 15 through Z7 =
	 * 40, so the 26 letters cover 15 to 40 with no gap or repeat.
	 */
	public final static int resIdA7 = 15;
	/**
	 * A8 = 1 and B8 = 2 stand apart from the lower-case 8 run, which starts at LowA8 = 41.
	 */
	public final static int resIdA8 = 1;
	public final static int resIdB1 = 1;
	public final static int resIdB2 = 6;
	public final static int resIdB3 = 6;
	public final static int resIdB6 = 7;
	public final static int resIdB7 = 16;
	public final static int resIdB8 = 2;
	public final static int resIdC1 = 2;
	public final static int resIdC2 = 7;
	public final static int resIdC3 = 7;
	/**
	 * The upper-case 4-suffixed fields come in short runs that each start at 0: C4 and D4 hold 0
	 * and 1, F4 and G4 hold 0 and 1, J4, K4 and L4 hold 0 to 2, and N4, O4 and P4 hold 0 to 2.
	 */
	public final static int resIdC4 = 0;
	public final static int resIdC6 = 8;
	public final static int resIdC7 = 17;
	public final static int resIdD2 = 8;
	public final static int resIdD3 = 8;
	public final static int resIdD4 = 1;
	public final static int resIdD6 = 9;
	public final static int resIdD7 = 18;
	/**
	 * The 1 suffix runs A1 = 0, B1 = 1, C1 = 2, then restarts with E1 = 0. F1 picks up at 1 and
	 * steps by one per letter to Z1 = 21, with no D1.
	 */
	public final static int resIdE1 = 0;
	public final static int resIdE2 = 9;
	public final static int resIdE3 = 9;
	/**
	 * The 5 suffix: E5 and K5 are both 0, and N5 = 0 begins a run that steps by one per letter to
	 * W5 = 9.
	 */
	public final static int resIdE5 = 0;
	public final static int resIdE6 = 10;
	public final static int resIdE7 = 19;
	/**
	 * The bare letters F through Q hold 0 through 11 and equal their 0-suffixed twins exactly: F
	 * and F0 are both 0, K and K0 both 5, Q and Q0 both 11.
	 */
	public final static int resIdF = 0;
	/**
	 * F0 through Z0 are 21 consecutive values, 0 through 20. The lower-case LowF0 through LowZ0
	 * repeat the same numbers letter for letter; for example, resIdLowK0 and resIdK0 are both 5,
	 * and resIdLowZ0 and resIdZ0 are both 20.
	 */
	public final static int resIdF0 = 0;
	public final static int resIdF1 = 1;
	public final static int resIdF2 = 10;
	public final static int resIdF3 = 10;
	public final static int resIdF4 = 0;
	public final static int resIdF6 = 11;
	public final static int resIdF7 = 20;
	public final static int resIdG = 1;
	public final static int resIdG0 = 1;
	public final static int resIdG1 = 2;
	public final static int resIdG2 = 11;
	public final static int resIdG3 = 11;
	public final static int resIdG4 = 1;
	public final static int resIdG6 = 12;
	public final static int resIdG7 = 21;
	public final static int resIdH = 2;
	public final static int resIdH0 = 2;
	public final static int resIdH1 = 3;
	public final static int resIdH2 = 12;
	public final static int resIdH3 = 12;
	public final static int resIdH6 = 13;
	public final static int resIdH7 = 22;
	public final static int resIdI = 3;
	public final static int resIdI0 = 3;
	public final static int resIdI1 = 4;
	/**
	 * I2 jumps to 15, skipping 13 and 14, and J2 follows at 16. After that the upper-case 2 run
	 * does not continue: L2 and Q2 both restart at 0.
	 */
	public final static int resIdI2 = 15;
	/**
	 * I3 = 13 continues the 3 run by one. The run goes on to L3 = 16, and then M3 = 19 skips 17
	 * and 18 before N3 and O3 add 20 and 21.
	 */
	public final static int resIdI3 = 13;
	public final static int resIdI6 = 14;
	public final static int resIdI7 = 23;
	public final static int resIdJ = 4;
	public final static int resIdJ0 = 4;
	public final static int resIdJ1 = 5;
	public final static int resIdJ2 = 16;
	public final static int resIdJ3 = 14;
	public final static int resIdJ4 = 0;
	public final static int resIdJ6 = 15;
	public final static int resIdJ7 = 24;
	public final static int resIdK = 5;
	public final static int resIdK0 = 5;
	public final static int resIdK1 = 6;
	public final static int resIdK3 = 15;
	public final static int resIdK4 = 1;
	public final static int resIdK5 = 0;
	public final static int resIdK6 = 16;
	public final static int resIdK7 = 25;
	public final static int resIdL = 6;
	public final static int resIdL0 = 6;
	public final static int resIdL1 = 7;
	/**
	 * L2 = 0 has the same value as Q2. Q2, R2 and S2 then step 0, 1, 2, matching Q3, R3 and S3
	 * value for value.
	 */
	public final static int resIdL2 = 0;
	public final static int resIdL3 = 16;
	public final static int resIdL4 = 2;
	public final static int resIdL6 = 17;
	public final static int resIdL7 = 26;
	public final static int resIdM = 7;
	public final static int resIdM0 = 7;
	public final static int resIdM1 = 8;
	public final static int resIdM3 = 19;
	public final static int resIdM6 = 18;
	public final static int resIdM7 = 27;
	public final static int resIdN = 8;
	public final static int resIdN0 = 8;
	public final static int resIdN1 = 9;
	public final static int resIdN3 = 20;
	public final static int resIdN4 = 0;
	public final static int resIdN5 = 0;
	public final static int resIdN6 = 19;
	public final static int resIdN7 = 28;
	public final static int resIdO = 9;
	public final static int resIdO0 = 9;
	public final static int resIdO1 = 10;
	public final static int resIdO3 = 21;
	public final static int resIdO4 = 1;
	public final static int resIdO5 = 1;
	public final static int resIdO6 = 20;
	public final static int resIdO7 = 29;
	public final static int resIdP = 10;
	public final static int resIdP0 = 10;
	public final static int resIdP1 = 11;
	public final static int resIdP4 = 2;
	public final static int resIdP5 = 2;
	public final static int resIdP6 = 21;
	public final static int resIdP7 = 30;
	public final static int resIdQ = 11;
	public final static int resIdQ0 = 11;
	public final static int resIdQ1 = 12;
	public final static int resIdQ2 = 0;
	public final static int resIdQ3 = 0;
	public final static int resIdQ5 = 3;
	public final static int resIdQ6 = 22;
	public final static int resIdQ7 = 31;
	/**
	 * R0 has no bare-letter twin, since no field named resIdR exists. From here the 0 run keeps
	 * counting by one, with R0 = 12 and S0 = 13.
	 */
	public final static int resIdR0 = 12;
	public final static int resIdR1 = 13;
	public final static int resIdR2 = 1;
	public final static int resIdR3 = 1;
	public final static int resIdR5 = 4;
	public final static int resIdR6 = 23;
	public final static int resIdR7 = 32;
	/**
	 * From S the bare letters restart at 1 and rise by one to Z = 8, while S0 keeps counting at
	 * 13. The bare-letter and 0-suffix pairing therefore holds only from F to Q.
	 */
	public final static int resIdS = 1;
	public final static int resIdS0 = 13;
	public final static int resIdS1 = 14;
	public final static int resIdS2 = 2;
	public final static int resIdS3 = 2;
	public final static int resIdS5 = 5;
	public final static int resIdS6 = 24;
	public final static int resIdS7 = 33;
	public final static int resIdT = 2;
	public final static int resIdT0 = 14;
	public final static int resIdT1 = 15;
	public final static int resIdT5 = 6;
	public final static int resIdT6 = 25;
	public final static int resIdT7 = 34;
	public final static int resIdU = 3;
	public final static int resIdU0 = 15;
	public final static int resIdU1 = 16;
	/**
	 * U3 restarts at 1 instead of following S3 = 2. The run goes on to X3 = 4, then Y3 = 6 skips
	 * 5, and Z3 = 7 ends it.
	 */
	public final static int resIdU3 = 1;
	public final static int resIdU5 = 7;
	public final static int resIdU7 = 35;
	public final static int resIdV = 4;
	public final static int resIdV0 = 16;
	public final static int resIdV1 = 17;
	public final static int resIdV3 = 2;
	public final static int resIdV5 = 8;
	/**
	 * V6 restarts the upper-case 6 count at 0 after T6 = 25. There is no U6 between them.
	 */
	public final static int resIdV6 = 0;
	public final static int resIdV7 = 36;
	public final static int resIdW = 5;
	public final static int resIdW0 = 17;
	public final static int resIdW1 = 18;
	public final static int resIdW3 = 3;
	public final static int resIdW5 = 9;
	public final static int resIdW6 = 1;
	public final static int resIdW7 = 37;
	public final static int resIdX = 6;
	public final static int resIdX0 = 18;
	public final static int resIdX1 = 19;
	public final static int resIdX3 = 4;
	public final static int resIdX6 = 2;
	public final static int resIdX7 = 38;
	public final static int resIdY = 7;
	public final static int resIdY0 = 19;
	public final static int resIdY1 = 20;
	public final static int resIdY3 = 6;
	public final static int resIdY6 = 3;
	public final static int resIdY7 = 39;
	public final static int resIdZ = 8;
	public final static int resIdZ0 = 20;
	public final static int resIdZ1 = 21;
	public final static int resIdZ3 = 7;
	public final static int resIdZ6 = 4;
	public final static int resIdZ7 = 40;
	/**
	 * LowA1 = 21 repeats Z1 = 21. The lower-case 1 run then steps by one to LowQ1 = 37, LowR1 = 39
	 * skips 38, and the run ends at LowT1 = 41. Separately, LowX1 and LowY1 start again at 0 and
	 * 1.
	 */
	public final static int resIdLowA1 = 21;
	public final static int resIdLowA2 = 22;
	/**
	 * LowA4 = 8 and LowB4 = 9 sit before LowD4, which restarts at 0 and climbs to LowM4 = 9. As a
	 * result, LowA4 and LowL4 both hold 8, and LowB4 and LowM4 both hold 9.
	 */
	public final static int resIdLowA4 = 8;
	/**
	 * The lower-case 7 run goes LowA7 = 5 through LowF7 = 10, then LowG7 = 12 and LowH7 = 14 skip
	 * 11 and 13. LowJ7 and LowL7 are both 0, and from LowL7 the count reaches LowZ7 = 14, so LowH7
	 * and LowZ7 share the value 14.
	 */
	public final static int resIdLowA7 = 5;
	/**
	 * LowA8 = 41 through LowP8 = 56 step by one. LowQ8 = 59 then skips 57 and 58, the run ends at
	 * LowX8 = 66, and LowZ8 alone holds 0.
	 */
	public final static int resIdLowA8 = 41;
	public final static int resIdLowB1 = 22;
	public final static int resIdLowB2 = 23;
	public final static int resIdLowB4 = 9;
	/**
	 * LowB6 = 0 through LowK6 = 9 step by one. LowU6 restarts at 0 and runs to LowZ6 = 5, so each
	 * of LowU6 to LowZ6 repeats a value from LowB6 to LowG6.
	 */
	public final static int resIdLowB6 = 0;
	public final static int resIdLowB7 = 6;
	public final static int resIdLowB8 = 42;
	/**
	 * LowC0 and LowD0 hold 0 and 1 on their own. The LowF0 run that starts again at 0 mirrors F0
	 * through Z0.
	 */
	public final static int resIdLowC0 = 0;
	public final static int resIdLowC1 = 23;
	/**
	 * LowC5 = 0 through LowG5 = 4 step by one. LowI5 restarts at 0 and steps by one to LowV5 = 13.
	 */
	public final static int resIdLowC5 = 0;
	public final static int resIdLowC6 = 1;
	public final static int resIdLowC7 = 7;
	public final static int resIdLowC8 = 43;
	public final static int resIdLowD0 = 1;
	public final static int resIdLowD1 = 24;
	/**
	 * Among the lower-case 2 fields, LowD2 and LowE2 hold 0 and 1, LowS2 and LowT2 hold 0 and 1,
	 * and LowV2 through LowZ2 hold 0 through 4. From LowV to LowZ, each 2-suffixed field equals
	 * the 3-suffixed field of the same letter.
	 */
	public final static int resIdLowD2 = 0;
	public final static int resIdLowD4 = 0;
	public final static int resIdLowD5 = 1;
	public final static int resIdLowD6 = 2;
	public final static int resIdLowD7 = 8;
	public final static int resIdLowD8 = 44;
	public final static int resIdLowE1 = 25;
	public final static int resIdLowE2 = 1;
	public final static int resIdLowE4 = 1;
	public final static int resIdLowE5 = 2;
	public final static int resIdLowE6 = 3;
	public final static int resIdLowE7 = 9;
	public final static int resIdLowE8 = 45;
	public final static int resIdLowF0 = 0;
	public final static int resIdLowF1 = 26;
	public final static int resIdLowF4 = 2;
	public final static int resIdLowF5 = 3;
	public final static int resIdLowF6 = 4;
	public final static int resIdLowF7 = 10;
	public final static int resIdLowF8 = 46;
	public final static int resIdLowG0 = 1;
	public final static int resIdLowG1 = 27;
	public final static int resIdLowG4 = 3;
	public final static int resIdLowG5 = 4;
	public final static int resIdLowG6 = 5;
	public final static int resIdLowG7 = 12;
	public final static int resIdLowG8 = 47;
	public final static int resIdLowH0 = 2;
	public final static int resIdLowH1 = 28;
	public final static int resIdLowH4 = 4;
	public final static int resIdLowH6 = 6;
	public final static int resIdLowH7 = 14;
	public final static int resIdLowH8 = 48;
	public final static int resIdLowI0 = 3;
	public final static int resIdLowI1 = 29;
	/**
	 * LowI3 and LowJ3 hold 0 and 1. LowO3 then restarts at 0 and climbs by one to LowT3 = 5.
	 */
	public final static int resIdLowI3 = 0;
	public final static int resIdLowI4 = 5;
	public final static int resIdLowI5 = 0;
	public final static int resIdLowI6 = 7;
	public final static int resIdLowI8 = 49;
	public final static int resIdLowJ0 = 4;
	public final static int resIdLowJ1 = 30;
	public final static int resIdLowJ3 = 1;
	public final static int resIdLowJ4 = 6;
	public final static int resIdLowJ5 = 1;
	public final static int resIdLowJ6 = 8;
	public final static int resIdLowJ7 = 0;
	public final static int resIdLowJ8 = 50;
	public final static int resIdLowK0 = 5;
	public final static int resIdLowK1 = 31;
	public final static int resIdLowK4 = 7;
	public final static int resIdLowK5 = 2;
	public final static int resIdLowK6 = 9;
	public final static int resIdLowK8 = 51;
	/**
	 * The bare lower-case letters run from LowL = 0 to LowS = 7. LowV, LowW and LowX then restart
	 * at 0, 1 and 2.
	 */
	public final static int resIdLowL = 0;
	public final static int resIdLowL0 = 6;
	public final static int resIdLowL1 = 32;
	public final static int resIdLowL4 = 8;
	public final static int resIdLowL5 = 3;
	public final static int resIdLowL7 = 0;
	public final static int resIdLowL8 = 52;
	public final static int resIdLowM = 1;
	public final static int resIdLowM0 = 7;
	public final static int resIdLowM1 = 33;
	public final static int resIdLowM4 = 9;
	public final static int resIdLowM5 = 4;
	public final static int resIdLowM7 = 1;
	public final static int resIdLowM8 = 53;
	public final static int resIdLowN = 2;
	public final static int resIdLowN0 = 8;
	public final static int resIdLowN1 = 34;
	public final static int resIdLowN5 = 5;
	public final static int resIdLowN7 = 2;
	public final static int resIdLowN8 = 54;
	public final static int resIdLowO = 3;
	public final static int resIdLowO0 = 9;
	public final static int resIdLowO1 = 35;
	public final static int resIdLowO3 = 0;
	public final static int resIdLowO5 = 6;
	public final static int resIdLowO7 = 3;
	public final static int resIdLowO8 = 55;
	public final static int resIdLowP = 4;
	public final static int resIdLowP0 = 10;
	public final static int resIdLowP1 = 36;
	public final static int resIdLowP3 = 1;
	/**
	 * LowP4 restarts at 0 and climbs to LowT4 = 4. LowU4 = 6 skips 5, and the run ends at LowY4 =
	 * 10.
	 */
	public final static int resIdLowP4 = 0;
	public final static int resIdLowP5 = 7;
	public final static int resIdLowP7 = 4;
	public final static int resIdLowP8 = 56;
	public final static int resIdLowQ = 5;
	public final static int resIdLowQ0 = 11;
	public final static int resIdLowQ1 = 37;
	public final static int resIdLowQ3 = 2;
	public final static int resIdLowQ4 = 1;
	public final static int resIdLowQ5 = 8;
	public final static int resIdLowQ7 = 5;
	public final static int resIdLowQ8 = 59;
	public final static int resIdLowR = 6;
	public final static int resIdLowR0 = 12;
	public final static int resIdLowR1 = 39;
	public final static int resIdLowR3 = 3;
	public final static int resIdLowR4 = 2;
	public final static int resIdLowR5 = 9;
	public final static int resIdLowR7 = 6;
	public final static int resIdLowR8 = 60;
	public final static int resIdLowS = 7;
	public final static int resIdLowS0 = 13;
	public final static int resIdLowS1 = 40;
	public final static int resIdLowS2 = 0;
	public final static int resIdLowS3 = 4;
	public final static int resIdLowS4 = 3;
	public final static int resIdLowS5 = 10;
	public final static int resIdLowS7 = 7;
	public final static int resIdLowS8 = 61;
	public final static int resIdLowT0 = 14;
	public final static int resIdLowT1 = 41;
	public final static int resIdLowT2 = 1;
	public final static int resIdLowT3 = 5;
	public final static int resIdLowT4 = 4;
	public final static int resIdLowT5 = 11;
	public final static int resIdLowT7 = 8;
	public final static int resIdLowT8 = 62;
	public final static int resIdLowU0 = 15;
	public final static int resIdLowU4 = 6;
	public final static int resIdLowU5 = 12;
	public final static int resIdLowU6 = 0;
	public final static int resIdLowU7 = 9;
	public final static int resIdLowU8 = 63;
	public final static int resIdLowV = 0;
	public final static int resIdLowV0 = 16;
	public final static int resIdLowV2 = 0;
	public final static int resIdLowV3 = 0;
	public final static int resIdLowV4 = 7;
	public final static int resIdLowV5 = 13;
	public final static int resIdLowV6 = 1;
	public final static int resIdLowV7 = 10;
	public final static int resIdLowV8 = 64;
	public final static int resIdLowW = 1;
	public final static int resIdLowW0 = 17;
	public final static int resIdLowW2 = 1;
	public final static int resIdLowW3 = 1;
	public final static int resIdLowW4 = 8;
	public final static int resIdLowW6 = 2;
	public final static int resIdLowW7 = 11;
	public final static int resIdLowW8 = 65;
	public final static int resIdLowX = 2;
	public final static int resIdLowX0 = 18;
	public final static int resIdLowX1 = 0;
	public final static int resIdLowX2 = 2;
	public final static int resIdLowX3 = 2;
	public final static int resIdLowX4 = 9;
	public final static int resIdLowX6 = 3;
	public final static int resIdLowX7 = 12;
	public final static int resIdLowX8 = 66;
	public final static int resIdLowY0 = 19;
	public final static int resIdLowY1 = 1;
	public final static int resIdLowY2 = 3;
	public final static int resIdLowY3 = 3;
	public final static int resIdLowY4 = 10;
	public final static int resIdLowY6 = 4;
	public final static int resIdLowY7 = 13;
	public final static int resIdLowZ0 = 20;
	public final static int resIdLowZ2 = 4;
	public final static int resIdLowZ3 = 4;
	public final static int resIdLowZ6 = 5;
	public final static int resIdLowZ7 = 14;
	public final static int resIdLowZ8 = 0;
	/**
	 * Every non-empty array below lists its values in strictly ascending order with no repeats. As
	 * a result, any value below 0x01020000 always comes before values from 0x7f040000 upward in
	 * the same array. A new value has to be placed by size to keep that order. Each array
	 * initializer makes its own array object once during class initialization, and all readers
	 * share it.
	 */
	public final static int[] themeAttrIds = {0x7f040045, 0x7f04004c, 0x7f04004d, 0x7f040142, 0x7f040143, 0x7f040144, 0x7f040145, 0x7f040146, 0x7f040147, 0x7f04016e, 0x7f040181, 0x7f040182, 0x7f0401a2, 0x7f040219, 0x7f040220, 0x7f040228, 0x7f040229, 0x7f04022d, 0x7f040240, 0x7f040256, 0x7f0402d2, 0x7f040351, 0x7f040384, 0x7f04038b, 0x7f04038c, 0x7f04041a, 0x7f04041e, 0x7f0404a0, 0x7f0404ae};
	/**
	 * Its single value, 0x10100b3, is also the first entry of attrIdsM2, attrIdsG3 and attrIdsX5.
	 */
	public final static int[] colorAttrIds = {0x10100b3};
	/**
	 * 0x101013f is the first entry of attrIdsC0. It also appears in attrIdsH2, attrIdsI2,
	 * attrIdsK2, attrIdsK7 and attrIdsD8.
	 */
	public final static int[] boolAttrIds = {0x101013f};
	/**
	 * It has length 0, so a loop over it runs zero times. attrIdsLowY is empty too, but each
	 * initializer creates a separate array, so emptyIds == attrIdsLowY is false even though
	 * Arrays.equals on the two returns true.
	 */
	public final static int[] emptyIds = {};
	/**
	 * Five of its six values (0x7f040045, 0x7f04004c, 0x7f040219, 0x7f04041e and 0x7f0404ae) are
	 * also in themeAttrIds. Only 0x7f0400f4 is not.
	 */
	public final static int[] dimenAttrIds = {0x7f040045, 0x7f04004c, 0x7f0400f4, 0x7f040219, 0x7f04041e, 0x7f0404ae};
	public final static int[] stringAttrIds = {0x7f0401bc, 0x7f040246};
	/**
	 * 0x10100f2, its first value, is also in attrIdsS6 and attrIdsK8.
	 */
	public final static int[] layoutAttrIds = {0x10100f2, 0x7f040088, 0x7f04008b, 0x7f0402c7, 0x7f0402c8, 0x7f04034d, 0x7f0403d8, 0x7f0403ec};
	/**
	 * It holds the same six values in the same order as attrIdsN6, but as a separate array object.
	 * Arrays.equals on the pair is true and == is false.
	 */
	public final static int[] integerAttrIds = {0x101011c, 0x1010194, 0x1010195, 0x1010196, 0x101030c, 0x101030d};
	/**
	 * Its second value, 0x1010199, is the whole of attrIdsO6 and the first entry of sizeAttrIds.
	 */
	public final static int[] alignAttrIds = {0x10100d0, 0x1010199};
	public final static int[] sizeAttrIds = {0x1010199, 0x1010449, 0x101044a, 0x101044b};
	/**
	 * 0x10100d4 is also the first entry of attrIdsU3 and attrIdsI8. 0x7f0401a2 is shared with
	 * themeAttrIds and is the lone entry of attrIdsP2.
	 */
	public final static int[] textAttrIds = {0x10100d4, 0x101048f, 0x1010540, 0x7f0401a2, 0x7f0401bd, 0x7f0402bd, 0x7f0402be, 0x7f040410};
	public final static int[] attrIdsLowT = {0x7f040407, 0x7f040408, 0x7f04040c, 0x7f04040d};
	public final static int[] attrIdsLowU = {0x7f0402b8, 0x7f0402b9, 0x7f0402ba};
	public final static int[] attrIdsLowY = {};
	public final static int[] attrIdsLowZ = {0x1010119, 0x7f0403fe, 0x7f04049e, 0x7f04049f};
	/**
	 * 0x1010142, its first value, also appears in attrIdsQ6.
	 */
	public final static int[] attrIdsA = {0x1010142, 0x7f040499, 0x7f04049a, 0x7f04049b};
	public final static int[] attrIdsB = {0x1010034, 0x101016d, 0x101016e, 0x101016f, 0x1010170, 0x1010392, 0x1010393};
	public final static int[] attrIdsC = {0x1010034, 0x7f04003e, 0x7f04003f, 0x7f040040, 0x7f040041, 0x7f040042, 0x7f04018f, 0x7f040190, 0x7f040191, 0x7f040192, 0x7f040194, 0x7f040195, 0x7f040196, 0x7f040197, 0x7f0401a6, 0x7f0401dd, 0x7f040201, 0x7f04020c, 0x7f040271, 0x7f0402c0, 0x7f040448, 0x7f04047f};
	/**
	 * After its two values below 0x01020000, it holds 0x7f040002 through 0x7f04000e with no gap,
	 * then resumes at 0x7f040010, skipping 0x7f04000f. That skipped value is present in attrIdsT4.
	 */
	public final static int[] attrIdsD = {0x1010057, 0x10100ae, 0x7f040002, 0x7f040003, 0x7f040004, 0x7f040005, 0x7f040006, 0x7f040007, 0x7f040008, 0x7f040009, 0x7f04000a, 0x7f04000b, 0x7f04000c, 0x7f04000d, 0x7f04000e, 0x7f040010, 0x7f040011, 0x7f040012, 0x7f040013, 0x7f040014, 0x7f040015, 0x7f040016, 0x7f040017, 0x7f040018, 0x7f040019, 0x7f04001a, 0x7f04001b, 0x7f04001c, 0x7f04001d, 0x7f04001e, 0x7f04001f, 0x7f040020, 0x7f040021, 0x7f040022, 0x7f040026, 0x7f040029, 0x7f04002a, 0x7f04002b, 0x7f04002c, 0x7f04003c, 0x7f04006b, 0x7f040080, 0x7f040081, 0x7f040082, 0x7f040083, 0x7f040084, 0x7f04008d, 0x7f04008e, 0x7f0400ba, 0x7f0400c5, 0x7f040101, 0x7f040102, 0x7f040103, 0x7f040105, 0x7f040106, 0x7f040107, 0x7f040108, 0x7f04011a, 0x7f04011c, 0x7f040127, 0x7f040151, 0x7f04017e, 0x7f04017f, 0x7f040180, 0x7f040184, 0x7f040189, 0x7f04019b, 0x7f04019c, 0x7f04019f, 0x7f0401a0, 0x7f0401a1, 0x7f040228, 0x7f04023a, 0x7f0402c3, 0x7f0402c4, 0x7f0402c5, 0x7f0402c6, 0x7f0402c9, 0x7f0402ca, 0x7f0402cb, 0x7f0402cc, 0x7f0402cd, 0x7f0402ce, 0x7f0402cf, 0x7f0402d0, 0x7f0402d1, 0x7f04036a, 0x7f04036b, 0x7f04036c, 0x7f040383, 0x7f040385, 0x7f040393, 0x7f040395, 0x7f040396, 0x7f040397, 0x7f0403bc, 0x7f0403bd, 0x7f0403be, 0x7f0403bf, 0x7f0403f6, 0x7f0403f7, 0x7f040426, 0x7f04045f, 0x7f040461, 0x7f040462, 0x7f040463, 0x7f040465, 0x7f040466, 0x7f040467, 0x7f040468, 0x7f040473, 0x7f040474, 0x7f0404b1, 0x7f0404b2, 0x7f0404b4, 0x7f0404b5, 0x7f0404e0, 0x7f0404ee, 0x7f0404ef, 0x7f0404f0, 0x7f0404f1, 0x7f0404f2, 0x7f0404f3, 0x7f0404f4, 0x7f0404f5, 0x7f0404f6, 0x7f0404f7};
	public final static int[] attrIdsE = {0x7f040046, 0x7f040050, 0x7f040051, 0x7f040053, 0x7f040054, 0x7f040055, 0x7f04022a, 0x7f04022b, 0x7f040307, 0x7f040357, 0x7f0404dd, 0x7f0404de};
	public final static int[] attrIdsR = {0x1010139, 0x7f04021e, 0x7f040241, 0x7f040315, 0x7f0403cf, 0x7f0403d1, 0x7f0404bf, 0x7f0404c2, 0x7f0404c7};
	public final static int[] attrIdsLowA0 = {0x7f04004e, 0x7f0401a2, 0x7f0401ce, 0x7f0401cf, 0x7f0401d0, 0x7f0401d1, 0x7f0401d2, 0x7f0401d3, 0x7f0401d4, 0x7f040221, 0x7f04030f, 0x7f040350, 0x7f040363, 0x7f040365, 0x7f040366, 0x7f0403a1};
	/**
	 * 0x1010140 is also in attrIdsC0, attrIdsH2, attrIdsC8 and attrIdsD8.
	 */
	public final static int[] attrIdsLowB0 = {0x1010140, 0x7f040250};
	/**
	 * The seven values from 0x7f0402d7 to 0x7f040369 appear here in the same order that makes up
	 * all of attrIdsY2. The two values that end this array, 0x7f0403c3 and 0x7f0403cb, make up all
	 * of attrIdsE4.
	 */
	public final static int[] attrIdsLowE0 = {0x101011f, 0x1010120, 0x1010440, 0x7f04004e, 0x7f04005e, 0x7f04005f, 0x7f040060, 0x7f040061, 0x7f040062, 0x7f040064, 0x7f040065, 0x7f040066, 0x7f040212, 0x7f0402d7, 0x7f0402d8, 0x7f0402d9, 0x7f040363, 0x7f040365, 0x7f040366, 0x7f040369, 0x7f0403c3, 0x7f0403cb};
	public final static int[] attrIdsA0 = {0x7f04002d};
	public final static int[] attrIdsB0 = {0x7f040392, 0x7f0403ce};
	/**
	 * The run 0x7f040148 to 0x7f04014e here lacks 0x7f04014a and 0x7f04014d. attrIdsX5b holds that
	 * whole run with no gap.
	 */
	public final static int[] attrIdsC0 = {0x101013f, 0x1010140, 0x7f0400a3, 0x7f0400a4, 0x7f0400a5, 0x7f0400a7, 0x7f0400a8, 0x7f0400a9, 0x7f040148, 0x7f040149, 0x7f04014b, 0x7f04014c, 0x7f04014e};
	public final static int[] attrIdsD0 = {0x1010108, 0x7f0400b7, 0x7f0400b8, 0x7f0400b9};
	public final static int[] attrIdsE0 = {0x1010034, 0x1010095, 0x1010098, 0x10100ab, 0x101011f, 0x101014f, 0x10101e5, 0x7f0400bd, 0x7f0400be, 0x7f0400c2, 0x7f0400c3, 0x7f0400c6, 0x7f0400c7, 0x7f0400c8, 0x7f0400ca, 0x7f0400cb, 0x7f0400cc, 0x7f0400cd, 0x7f0400ce, 0x7f0400cf, 0x7f0400d0, 0x7f0400d5, 0x7f0400d6, 0x7f0400d7, 0x7f0400d9, 0x7f0400ed, 0x7f0400ee, 0x7f0400ef, 0x7f0400f0, 0x7f0400f1, 0x7f0400f2, 0x7f0400f3, 0x7f0401b2, 0x7f04021f, 0x7f04022e, 0x7f040232, 0x7f0403a7, 0x7f0403c3, 0x7f0403cb, 0x7f0403d4, 0x7f040475, 0x7f040484};
	public final static int[] attrIdsU1 = {0x7f0400bc, 0x7f0400d1, 0x7f0400d2, 0x7f0400d3, 0x7f0403c0, 0x7f0403ed, 0x7f0403ee};
	public final static int[] attrIdsV1 = {0x7f040242, 0x7f040244, 0x7f040245};
	public final static int[] attrIdsW1 = {0x7f0400e9, 0x7f0400ec};
	/**
	 * Its middle value, 0x7f0402f6, is the lone entry of attrIdsD5.
	 */
	public final static int[] attrIdsZ1 = {0x7f0400ea, 0x7f0402f6, 0x7f0403c1};
	public final static int[] attrIdsD1 = {0x7f0400f8, 0x7f0400f9, 0x7f0400fa, 0x7f04014f, 0x7f0401bf, 0x7f0401c0, 0x7f0401c1, 0x7f0401c2, 0x7f0401c3, 0x7f0401c4, 0x7f0401c5, 0x7f0401c6, 0x7f0401cd, 0x7f04020e, 0x7f04030a, 0x7f0403b2, 0x7f0403b4, 0x7f040411, 0x7f0404a0, 0x7f0404a2, 0x7f0404a3, 0x7f0404aa, 0x7f0404ad, 0x7f0404b0};
	public final static int[] attrIdsC2 = {0x7f04027a, 0x7f04027b};
	/**
	 * 0x101031f is also the first entry of attrIdsZ2, attrIdsA3 and attrIdsC3.
	 */
	public final static int[] attrIdsF2 = {0x10101a5, 0x101031f, 0x1010647, 0x7f04002e, 0x7f04026d};
	/**
	 * Three of its four values (0x1010107, 0x7f040085 and 0x7f04008f) are also in attrIdsO4.
	 * 0x7f040090 is not.
	 */
	public final static int[] attrIdsG2 = {0x1010107, 0x7f040085, 0x7f04008f, 0x7f040090};
	/**
	 * attrIdsH2, attrIdsI2, attrIdsK2 and attrIdsE3 share a long block of near-consecutive values
	 * from 0x7f04027c upward. None of the four holds 0x7f0402aa, which appears in attrIdsM2. Their
	 * other gaps differ: attrIdsK2 lacks 0x7f04028e and 0x7f0402a5, which this array has, and
	 * attrIdsE3 lacks 0x7f04029e.
	 */
	public final static int[] attrIdsH2 = {0x10100c4, 0x10100d0, 0x10100dc, 0x10100f4, 0x10100f5, 0x10100f7, 0x10100f8, 0x10100f9, 0x10100fa, 0x101011f, 0x1010120, 0x101013f, 0x1010140, 0x101031f, 0x1010320, 0x1010321, 0x1010322, 0x1010323, 0x1010324, 0x1010325, 0x1010326, 0x1010327, 0x1010328, 0x10103b5, 0x10103b6, 0x10103fa, 0x1010440, 0x7f040031, 0x7f040032, 0x7f040059, 0x7f04005a, 0x7f04005b, 0x7f0400b6, 0x7f04013d, 0x7f04013e, 0x7f04018e, 0x7f0401ed, 0x7f0401ee, 0x7f0401ef, 0x7f0401f0, 0x7f0401f1, 0x7f0401f2, 0x7f0401f3, 0x7f0401f4, 0x7f0401f5, 0x7f0401f6, 0x7f0401f7, 0x7f0401f8, 0x7f0401f9, 0x7f0401fb, 0x7f0401fc, 0x7f0401fd, 0x7f0401fe, 0x7f0401ff, 0x7f040214, 0x7f04027c, 0x7f04027d, 0x7f04027e, 0x7f04027f, 0x7f040280, 0x7f040281, 0x7f040282, 0x7f040283, 0x7f040284, 0x7f040285, 0x7f040286, 0x7f040287, 0x7f040288, 0x7f040289, 0x7f04028a, 0x7f04028b, 0x7f04028c, 0x7f04028d, 0x7f04028e, 0x7f04028f, 0x7f040290, 0x7f040291, 0x7f040292, 0x7f040293, 0x7f040294, 0x7f040295, 0x7f040296, 0x7f040297, 0x7f040298, 0x7f040299, 0x7f04029a, 0x7f04029b, 0x7f04029c, 0x7f04029d, 0x7f04029e, 0x7f04029f, 0x7f0402a0, 0x7f0402a1, 0x7f0402a2, 0x7f0402a3, 0x7f0402a4, 0x7f0402a5, 0x7f0402a6, 0x7f0402a7, 0x7f0402a8, 0x7f0402a9, 0x7f0402ab, 0x7f0402ac, 0x7f0402ad, 0x7f0402ae, 0x7f0402af, 0x7f0402b0, 0x7f0402b1, 0x7f0402b2, 0x7f0402b3, 0x7f0402b6, 0x7f0402bb, 0x7f040347, 0x7f040348, 0x7f040372, 0x7f040379, 0x7f040381, 0x7f04038d, 0x7f04038e, 0x7f04038f, 0x7f0404ca, 0x7f0404cc, 0x7f0404ce, 0x7f0404e5};
	/**
	 * It differs from attrIdsH2 in, among others, holding 0x101053b, 0x101053c and 0x7f0402b7,
	 * which attrIdsH2 does not.
	 */
	public final static int[] attrIdsI2 = {0x10100c4, 0x10100d5, 0x10100d6, 0x10100d7, 0x10100d8, 0x10100d9, 0x10100dc, 0x10100f4, 0x10100f5, 0x10100f6, 0x10100f7, 0x10100f8, 0x10100f9, 0x10100fa, 0x101011f, 0x1010120, 0x101013f, 0x1010140, 0x10103b3, 0x10103b4, 0x10103b5, 0x10103b6, 0x1010440, 0x101053b, 0x101053c, 0x7f040059, 0x7f04005a, 0x7f04005b, 0x7f0400b6, 0x7f0400dd, 0x7f0400de, 0x7f0400df, 0x7f0400e0, 0x7f0400e1, 0x7f04013a, 0x7f04013d, 0x7f04013e, 0x7f0401ed, 0x7f0401ee, 0x7f0401ef, 0x7f0401f0, 0x7f0401f1, 0x7f0401f2, 0x7f0401f3, 0x7f0401f4, 0x7f0401f5, 0x7f0401f6, 0x7f0401f7, 0x7f0401f8, 0x7f0401f9, 0x7f0401fb, 0x7f0401fc, 0x7f0401fd, 0x7f0401fe, 0x7f0401ff, 0x7f040214, 0x7f040274, 0x7f04027c, 0x7f04027d, 0x7f04027e, 0x7f04027f, 0x7f040280, 0x7f040281, 0x7f040282, 0x7f040283, 0x7f040284, 0x7f040285, 0x7f040286, 0x7f040287, 0x7f040288, 0x7f040289, 0x7f04028a, 0x7f04028b, 0x7f04028c, 0x7f04028d, 0x7f04028e, 0x7f04028f, 0x7f040290, 0x7f040291, 0x7f040292, 0x7f040293, 0x7f040294, 0x7f040295, 0x7f040296, 0x7f040297, 0x7f040298, 0x7f040299, 0x7f04029a, 0x7f04029b, 0x7f04029c, 0x7f04029d, 0x7f04029e, 0x7f04029f, 0x7f0402a0, 0x7f0402a1, 0x7f0402a2, 0x7f0402a3, 0x7f0402a4, 0x7f0402a5, 0x7f0402a6, 0x7f0402a7, 0x7f0402a8, 0x7f0402a9, 0x7f0402ab, 0x7f0402ac, 0x7f0402ad, 0x7f0402ae, 0x7f0402af, 0x7f0402b0, 0x7f0402b1, 0x7f0402b2, 0x7f0402b3, 0x7f0402b6, 0x7f0402b7, 0x7f0402bb};
	public final static int[] attrIdsJ2 = {0x7f040140, 0x7f04037d};
	public final static int[] attrIdsK2 = {0x10100c4, 0x10100d0, 0x10100dc, 0x10100f4, 0x10100f5, 0x10100f7, 0x10100f8, 0x10100f9, 0x10100fa, 0x101011f, 0x1010120, 0x101013f, 0x1010140, 0x10101b5, 0x10101b6, 0x101031f, 0x1010320, 0x1010321, 0x1010322, 0x1010323, 0x1010324, 0x1010325, 0x1010326, 0x1010327, 0x1010328, 0x10103b5, 0x10103b6, 0x10103fa, 0x1010440, 0x7f040031, 0x7f040032, 0x7f040059, 0x7f04005a, 0x7f04005b, 0x7f0400b6, 0x7f040139, 0x7f04013d, 0x7f04013e, 0x7f04017c, 0x7f04018e, 0x7f0401ed, 0x7f0401ee, 0x7f0401ef, 0x7f0401f0, 0x7f0401f1, 0x7f0401f2, 0x7f0401f3, 0x7f0401f4, 0x7f0401f5, 0x7f0401f6, 0x7f0401f7, 0x7f0401f8, 0x7f0401f9, 0x7f0401fb, 0x7f0401fc, 0x7f0401fd, 0x7f0401fe, 0x7f0401ff, 0x7f040214, 0x7f04027c, 0x7f04027d, 0x7f04027e, 0x7f04027f, 0x7f040280, 0x7f040281, 0x7f040282, 0x7f040283, 0x7f040284, 0x7f040285, 0x7f040286, 0x7f040287, 0x7f040288, 0x7f040289, 0x7f04028a, 0x7f04028b, 0x7f04028c, 0x7f04028d, 0x7f04028f, 0x7f040290, 0x7f040291, 0x7f040292, 0x7f040293, 0x7f040294, 0x7f040295, 0x7f040296, 0x7f040297, 0x7f040298, 0x7f040299, 0x7f04029a, 0x7f04029b, 0x7f04029c, 0x7f04029d, 0x7f04029e, 0x7f04029f, 0x7f0402a0, 0x7f0402a1, 0x7f0402a2, 0x7f0402a3, 0x7f0402a4, 0x7f0402a6, 0x7f0402a7, 0x7f0402a8, 0x7f0402a9, 0x7f0402ab, 0x7f0402ac, 0x7f0402ad, 0x7f0402ae, 0x7f0402af, 0x7f0402b0, 0x7f0402b1, 0x7f0402b2, 0x7f0402b3, 0x7f0402b6, 0x7f0402bb, 0x7f040347, 0x7f040348, 0x7f040372, 0x7f040379, 0x7f040381, 0x7f04038f, 0x7f0404cc, 0x7f0404ce};
	public final static int[] attrIdsL2 = {0x7f04026c, 0x7f04040f};
	public final static int[] attrIdsM2 = {0x10100b3, 0x7f040277, 0x7f040278, 0x7f040279, 0x7f0402aa, 0x7f0402b4, 0x7f0402b5};
	public final static int[] attrIdsN2 = {0x7f04003a, 0x7f040168, 0x7f040169, 0x7f04016a, 0x7f04016b, 0x7f04016c, 0x7f04016d, 0x7f04016f, 0x7f040170, 0x7f040171, 0x7f040313};
	public final static int[] attrIdsO2 = {0x7f040038, 0x7f040039, 0x7f040056, 0x7f040100, 0x7f040193, 0x7f040211, 0x7f0403f5, 0x7f04048a};
	public final static int[] attrIdsP2 = {0x7f0401a2};
	public final static int[] attrIdsQ2 = {0x7f0400f7, 0x7f0401a2, 0x7f0401c7, 0x7f04021f, 0x7f0403d4, 0x7f0403e6};
	public final static int[] attrIdsR2 = {0x7f04005c, 0x7f04005d};
	public final static int[] attrIdsU2 = {0x101000e, 0x7f04004e, 0x7f04004f, 0x7f04006a, 0x7f0401a2, 0x7f0401b2, 0x7f0401d5, 0x7f0401d6, 0x7f04021f, 0x7f04022c, 0x7f040309, 0x7f04038a, 0x7f0403a7, 0x7f0403c3, 0x7f0403cb, 0x7f0403d4, 0x7f0404d6};
	/**
	 * Its one value, 0x7f04005c, is the first entry of attrIdsR2.
	 */
	public final static int[] attrIdsK2b = {0x7f04005c};
	public final static int[] attrIdsM2b = {0x7f040261, 0x7f0402c1};
	public final static int[] attrIdsN2b = {0x7f040203, 0x7f040204, 0x7f040205, 0x7f040206, 0x7f040207, 0x7f040208, 0x7f040209};
	public final static int[] attrIdsO2b = {0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f040200, 0x7f04020b, 0x7f04020c, 0x7f04020d, 0x7f0404d3};
	public final static int[] attrIdsP2b = {0x1010109, 0x1010200, 0x7f04020f};
	/**
	 * attrIdsU2b is this array with its middle value, 0x10100d0, left out.
	 */
	public final static int[] attrIdsT2 = {0x1010003, 0x10100d0, 0x10100d1};
	public final static int[] attrIdsU2b = {0x1010003, 0x10100d1};
	public final static int[] attrIdsV2 = {0x101019d, 0x101019e, 0x10101a1, 0x10101a2, 0x10101a3, 0x10101a4, 0x1010201, 0x101020b, 0x1010510, 0x1010511, 0x1010512, 0x1010513};
	public final static int[] attrIdsW2 = {0x10101a5, 0x1010514};
	public final static int[] attrIdsX2 = {0x7f040030, 0x7f040067, 0x7f04007e, 0x7f040150, 0x7f040165, 0x7f04023b, 0x7f04023c, 0x7f04023d, 0x7f04023e, 0x7f040361, 0x7f0403a9, 0x7f0403aa, 0x7f0403ab, 0x7f0404e7};
	public final static int[] attrIdsY2 = {0x7f0402d7, 0x7f0402d8, 0x7f0402d9, 0x7f040363, 0x7f040365, 0x7f040366, 0x7f040369};
	/**
	 * It holds all of 0x1010320 through 0x1010328 and 0x7f0404ca. attrIdsA3 lacks 0x1010320,
	 * 0x1010321 and 0x7f0404ca.
	 */
	public final static int[] attrIdsZ2 = {0x101031f, 0x1010320, 0x1010321, 0x1010322, 0x1010323, 0x1010324, 0x1010325, 0x1010326, 0x1010327, 0x1010328, 0x10103fa, 0x1010440, 0x7f040167, 0x7f040210, 0x7f040347, 0x7f040349, 0x7f0404ca, 0x7f0404cc, 0x7f0404ce};
	/**
	 * attrIdsA3 and attrIdsC3 are each 21 long and agree on their first sixteen values. They
	 * differ only in the last five: A3 ends with 0x7f0404e9 through 0x7f0404ed, and C3 ends with
	 * 0x7f0404e8 through 0x7f0404ec.
	 */
	public final static int[] attrIdsA3 = {0x101031f, 0x1010322, 0x1010323, 0x1010324, 0x1010325, 0x1010326, 0x1010327, 0x1010328, 0x10103fa, 0x1010440, 0x7f040167, 0x7f040210, 0x7f040347, 0x7f040349, 0x7f0404cc, 0x7f0404ce, 0x7f0404e9, 0x7f0404ea, 0x7f0404eb, 0x7f0404ec, 0x7f0404ed};
	public final static int[] attrIdsB3 = {0x7f040167, 0x7f04018e, 0x7f040210, 0x7f04026a, 0x7f040349, 0x7f040372, 0x7f040374, 0x7f040375, 0x7f040376, 0x7f040377, 0x7f0403ef, 0x7f0404cc};
	public final static int[] attrIdsC3 = {0x101031f, 0x1010322, 0x1010323, 0x1010324, 0x1010325, 0x1010326, 0x1010327, 0x1010328, 0x10103fa, 0x1010440, 0x7f040167, 0x7f040210, 0x7f040347, 0x7f040349, 0x7f0404cc, 0x7f0404ce, 0x7f0404e8, 0x7f0404e9, 0x7f0404ea, 0x7f0404eb, 0x7f0404ec};
	public final static int[] attrIdsD3 = {0x7f040210, 0x7f040349, 0x7f04034a, 0x7f04034b, 0x7f040359, 0x7f04035b, 0x7f04035c, 0x7f0404d0, 0x7f0404d1, 0x7f0404d2, 0x7f0404e2, 0x7f0404e3, 0x7f0404e4};
	public final static int[] attrIdsE3 = {0x10100c4, 0x10100f4, 0x10100f5, 0x10100f7, 0x10100f8, 0x10100f9, 0x10100fa, 0x10103b5, 0x10103b6, 0x7f040059, 0x7f04005a, 0x7f04005b, 0x7f0400b6, 0x7f04013d, 0x7f04013e, 0x7f040214, 0x7f04027c, 0x7f04027d, 0x7f04027e, 0x7f04027f, 0x7f040280, 0x7f040281, 0x7f040282, 0x7f040283, 0x7f040284, 0x7f040285, 0x7f040286, 0x7f040287, 0x7f040288, 0x7f040289, 0x7f04028a, 0x7f04028b, 0x7f04028c, 0x7f04028d, 0x7f04028e, 0x7f04028f, 0x7f040290, 0x7f040291, 0x7f040292, 0x7f040293, 0x7f040294, 0x7f040295, 0x7f040296, 0x7f040297, 0x7f040298, 0x7f040299, 0x7f04029a, 0x7f04029b, 0x7f04029c, 0x7f04029d, 0x7f04029f, 0x7f0402a0, 0x7f0402a1, 0x7f0402a2, 0x7f0402a3, 0x7f0402a4, 0x7f0402a5, 0x7f0402a6, 0x7f0402a7, 0x7f0402a8, 0x7f0402a9, 0x7f0402ab, 0x7f0402ac, 0x7f0402ad, 0x7f0402ae, 0x7f0402af, 0x7f0402b0, 0x7f0402b1, 0x7f0402b2, 0x7f0402b3, 0x7f0402b6, 0x7f0402bb, 0x7f040308, 0x7f04030c, 0x7f040314, 0x7f040318};
	public final static int[] attrIdsF3 = {0x10100af, 0x10100c4, 0x1010126, 0x1010127, 0x1010128, 0x7f040182, 0x7f040187, 0x7f04030d, 0x7f0403d2};
	public final static int[] attrIdsG3 = {0x10100b3, 0x10100f4, 0x10100f5, 0x1010181};
	public final static int[] attrIdsH3 = {0x7f04023f, 0x7f040243};
	public final static int[] attrIdsK3 = {0x10102ac, 0x10102ad};
	public final static int[] attrIdsL3 = {0x7f040047, 0x7f040048, 0x7f040049, 0x7f04004a};
	public final static int[] attrIdsM3 = {0x7f0402da, 0x7f0402db, 0x7f0402dc, 0x7f0402dd, 0x7f0402de, 0x7f0402df};
	public final static int[] attrIdsN3 = {0x1010220, 0x101048c, 0x7f0403e8, 0x7f0403e9, 0x7f0403ea, 0x7f0403eb};
	public final static int[] attrIdsU3 = {0x10100d4, 0x10101b7, 0x10101b8, 0x10101b9, 0x10101ba, 0x10101e5, 0x7f04004e, 0x7f04004f, 0x7f040159, 0x7f0401a2, 0x7f04022d, 0x7f04022f, 0x7f040230, 0x7f040231, 0x7f040233, 0x7f040234, 0x7f0403a7, 0x7f0403c3, 0x7f0403cb, 0x7f040412, 0x7f040413, 0x7f0404af};
	/**
	 * It shares 0x7f0403c0 and 0x7f0403ee with attrIdsU1. Only 0x7f0400bb is its own.
	 */
	public final static int[] attrIdsP3 = {0x7f0400bb, 0x7f0403c0, 0x7f0403ee};
	public final static int[] attrIdsT3 = {0x101020d, 0x7f040172, 0x7f040173, 0x7f040174, 0x7f040175, 0x7f040356, 0x7f040394, 0x7f0404f8, 0x7f0404f9, 0x7f0404fa};
	public final static int[] attrIdsC4 = {0x10101b7, 0x10101b8, 0x10101b9, 0x10101ba, 0x7f04024e, 0x7f04025a, 0x7f04025b, 0x7f040262, 0x7f040263, 0x7f040267};
	public final static int[] attrIdsN4 = {0x10101e5, 0x7f0400a6, 0x7f0400bd, 0x7f0400bf, 0x7f0400c0, 0x7f0400c1, 0x7f0400c2, 0x7f0403a7, 0x7f0403c3, 0x7f0403cb, 0x7f040409, 0x7f040412, 0x7f040413};
	public final static int[] attrIdsO4 = {0x1010107, 0x7f040085, 0x7f040087, 0x7f040089, 0x7f04008a, 0x7f04008f, 0x7f0400b5, 0x7f0400c4, 0x7f0401b3, 0x7f0401b9, 0x7f0404d7};
	public final static int[] attrIdsZ4 = {0x7f04040a, 0x7f04040b};
	public final static int[] attrIdsA4 = {0x7f040183, 0x7f040185, 0x7f040186, 0x7f040188, 0x7f040272};
	/**
	 * Both values are also in attrIdsO4, and the second alone forms attrIdsR6.
	 */
	public final static int[] attrIdsB4 = {0x7f04008f, 0x7f0404d7};
	/**
	 * The pair 0x7f0403c3 and 0x7f0403cb also appears together in attrIdsLowE0, attrIdsE0,
	 * attrIdsU2, attrIdsU3, attrIdsN4, attrIdsX5, attrIdsX5b, attrIdsA6 and attrIdsK7.
	 */
	public final static int[] attrIdsE4 = {0x7f0403c3, 0x7f0403cb};
	public final static int[] attrIdsH4 = {0x7f04048d, 0x7f04048e, 0x7f04048f, 0x7f0404c3, 0x7f0404c4, 0x7f0404c5};
	public final static int[] attrIdsI4 = {0x10104b6, 0x101057f, 0x7f0402c0};
	/**
	 * It shares its last two values, 0x101057f and 0x7f0402c0, with attrIdsI4. Only the first
	 * value differs.
	 */
	public final static int[] attrIdsM4 = {0x1010034, 0x101057f, 0x7f0402c0};
	public final static int[] attrIdsQ4 = {0x7f0400eb, 0x7f04026b};
	public final static int[] attrIdsR4 = {0x7f0402d3, 0x7f0402d5, 0x7f040350, 0x7f04041b, 0x7f0404a1};
	public final static int[] attrIdsS4 = {0x101000e, 0x10100d0, 0x1010194, 0x10101de, 0x10101df, 0x10101e0};
	public final static int[] attrIdsT4 = {0x1010002, 0x101000e, 0x10100d0, 0x1010106, 0x1010194, 0x10101de, 0x10101df, 0x10101e1, 0x10101e2, 0x10101e3, 0x10101e4, 0x10101e5, 0x101026f, 0x7f04000f, 0x7f040023, 0x7f040025, 0x7f04002f, 0x7f040141, 0x7f040233, 0x7f040234, 0x7f040358, 0x7f0403d0, 0x7f0404b7};
	public final static int[] attrIdsU4 = {0x10100ae, 0x101012c, 0x101012d, 0x101012e, 0x101012f, 0x1010130, 0x1010131, 0x7f040389, 0x7f040414};
	public final static int[] attrIdsV4 = {0x7f040319, 0x7f04031a, 0x7f04031b, 0x7f04031c, 0x7f04031d, 0x7f04031e};
	public final static int[] attrIdsW4 = {0x7f040031, 0x7f040032, 0x7f04018e, 0x7f040346, 0x7f040348, 0x7f040372, 0x7f04038d, 0x7f04038e, 0x7f04038f, 0x7f0404cc};
	public final static int[] attrIdsX4 = {0x7f04035a, 0x7f04035d};
	public final static int[] attrIdsY4 = {0x7f040036, 0x7f040166, 0x7f040274, 0x7f04031f, 0x7f040347, 0x7f0403d5};
	public final static int[] attrIdsZ4b = {0x7f040176, 0x7f040275};
	public final static int[] attrIdsA5 = {0x7f040445, 0x7f040446, 0x7f040447};
	public final static int[] attrIdsB5 = {0x1010155, 0x1010159, 0x10101a5, 0x7f0402d6, 0x7f0403c3};
	public final static int[] attrIdsH5 = {0x7f04004e, 0x7f0401a2, 0x7f04024c, 0x7f04024d, 0x7f040252, 0x7f040253, 0x7f040257, 0x7f040258, 0x7f040259, 0x7f040265, 0x7f040266, 0x7f040267, 0x7f040270, 0x7f04030e};
	public final static int[] attrIdsW5 = {0x7f040218, 0x7f040255, 0x7f040310, 0x7f040363, 0x7f040369};
	public final static int[] attrIdsX5 = {0x10100b3, 0x10100d4, 0x10100dd, 0x101011f, 0x7f04006e, 0x7f040185, 0x7f040186, 0x7f040199, 0x7f0401a2, 0x7f040218, 0x7f04024d, 0x7f04024f, 0x7f040251, 0x7f040252, 0x7f040253, 0x7f040254, 0x7f040259, 0x7f04025a, 0x7f04025b, 0x7f04025c, 0x7f04025d, 0x7f04025e, 0x7f04025f, 0x7f040260, 0x7f040264, 0x7f040267, 0x7f040268, 0x7f04030e, 0x7f0403c3, 0x7f0403cb, 0x7f040415, 0x7f040416, 0x7f040417, 0x7f040418, 0x7f0404b9};
	public final static int[] attrIdsY5 = {0x7f0400e7, 0x7f040444};
	public final static int[] attrIdsZ5 = {0x7f04003b, 0x7f04018a, 0x7f04018b, 0x7f04018c, 0x7f0402bf, 0x7f040304, 0x7f04030b, 0x7f04034c, 0x7f040354, 0x7f04035f, 0x7f0403a8, 0x7f0403f9, 0x7f0403fa, 0x7f0403fb, 0x7f0403fc, 0x7f0403fd, 0x7f0404ba, 0x7f0404bb, 0x7f0404bc};
	/**
	 * 0x1010176 also appears in attrIdsL6.
	 */
	public final static int[] attrIdsA5b = {0x1010176, 0x10102c9, 0x7f040360};
	public final static int[] attrIdsB5b = {0x7f040406};
	public final static int[] attrIdsC5 = {0x10100dc, 0x101031f, 0x7f04029e, 0x7f040347, 0x7f0404e5};
	public final static int[] attrIdsD5 = {0x7f0402f6};
	public final static int[] attrIdsF5 = {0x7f040316, 0x7f0404dc};
	public final static int[] attrIdsG5 = {0x7f040362, 0x7f040368};
	public final static int[] attrIdsH5b = {0x10100c4, 0x10100eb, 0x10100f1, 0x7f0401d7, 0x7f0401d8, 0x7f0401d9, 0x7f0401da, 0x7f0401db, 0x7f040276, 0x7f0403a4, 0x7f0403f4, 0x7f0403ff};
	public final static int[] attrIdsI5 = {0x7f040247};
	public final static int[] attrIdsJ5 = {0x7f040063};
	public final static int[] attrIdsL5 = {0x10100da, 0x101011f, 0x1010220, 0x1010264, 0x7f0400ed, 0x7f040138, 0x7f040177, 0x7f040213, 0x7f040235, 0x7f040273, 0x7f040390, 0x7f040391, 0x7f0403ba, 0x7f0403bb, 0x7f040419, 0x7f040422, 0x7f0404e6};
	public final static int[] attrIdsM5 = {0x7f040154, 0x7f040155, 0x7f040156, 0x7f040157, 0x7f040158, 0x7f04015a, 0x7f04015b, 0x7f04015c, 0x7f04015d, 0x7f04015e};
	public final static int[] attrIdsX5b = {0x7f040148, 0x7f040149, 0x7f04014a, 0x7f04014b, 0x7f04014c, 0x7f04014d, 0x7f04014e, 0x7f0403c3, 0x7f0403cb, 0x7f040412, 0x7f040413};
	public final static int[] attrIdsY5b = {0x101000e, 0x1010024, 0x1010146, 0x10102de, 0x10102df, 0x7f040215, 0x7f040216, 0x7f04026e, 0x7f04026f, 0x7f04048b, 0x7f04048c, 0x7f040490, 0x7f040491, 0x7f040492, 0x7f040496, 0x7f040497, 0x7f040498, 0x7f04049c, 0x7f0404bf, 0x7f0404c0, 0x7f0404c1, 0x7f0404c6};
	public final static int[] attrIdsZ5b = {0x7f0403f1, 0x7f0403f2, 0x7f0403f3};
	public final static int[] attrIdsA6 = {0x101011f, 0x7f040024, 0x7f040033, 0x7f04004b, 0x7f04004e, 0x7f04004f, 0x7f0401a2, 0x7f040305, 0x7f0403c3, 0x7f0403cb};
	public final static int[] attrIdsL6 = {0x10100b2, 0x1010176, 0x101017b, 0x1010262, 0x7f040384};
	public final static int[] attrIdsM6 = {0x10100d0, 0x7f04013f};
	public final static int[] attrIdsN6 = {0x101011c, 0x1010194, 0x1010195, 0x1010196, 0x101030c, 0x101030d};
	public final static int[] attrIdsO6 = {0x1010199};
	public final static int[] attrIdsP6 = {0x7f040178};
	public final static int[] attrIdsQ6 = {0x1010124, 0x1010125, 0x1010142, 0x7f0403d7, 0x7f0403f8, 0x7f040424, 0x7f040425, 0x7f040427, 0x7f040493, 0x7f040494, 0x7f040495, 0x7f0404be, 0x7f0404c8, 0x7f0404c9};
	public final static int[] attrIdsR6 = {0x7f0404d7};
	public final static int[] attrIdsS6 = {0x1010002, 0x10100f2, 0x101014f};
	/**
	 * It runs 0x7f040428 to 0x7f04043d with no gap, then holds 0x7f04043f and 0x7f040441 through
	 * 0x7f040443, skipping 0x7f04043e and 0x7f040440.
	 */
	public final static int[] attrIdsT6 = {0x7f040428, 0x7f040429, 0x7f04042a, 0x7f04042b, 0x7f04042c, 0x7f04042d, 0x7f04042e, 0x7f04042f, 0x7f040430, 0x7f040431, 0x7f040432, 0x7f040433, 0x7f040434, 0x7f040435, 0x7f040436, 0x7f040437, 0x7f040438, 0x7f040439, 0x7f04043a, 0x7f04043b, 0x7f04043c, 0x7f04043d, 0x7f04043f, 0x7f040441, 0x7f040442, 0x7f040443};
	public final static int[] attrIdsU6 = {0x1010095, 0x1010096, 0x1010097, 0x1010098, 0x101009a, 0x101009b, 0x1010161, 0x1010162, 0x1010163, 0x1010164, 0x10103ac, 0x1010585, 0x7f040201, 0x7f04020c, 0x7f040448, 0x7f04047f};
	public final static int[] attrIdsI7 = {0x7f04047a};
	public final static int[] attrIdsK7 = {0x101000e, 0x101009a, 0x101011f, 0x101013f, 0x1010150, 0x1010157, 0x101015a, 0x7f040073, 0x7f040074, 0x7f040075, 0x7f040076, 0x7f040077, 0x7f040078, 0x7f040079, 0x7f04007a, 0x7f04007b, 0x7f04007c, 0x7f04007d, 0x7f04015f, 0x7f040160, 0x7f040161, 0x7f040162, 0x7f040163, 0x7f040164, 0x7f0401aa, 0x7f0401ab, 0x7f0401ac, 0x7f0401ad, 0x7f0401ae, 0x7f0401af, 0x7f0401b4, 0x7f0401b5, 0x7f0401b6, 0x7f0401b7, 0x7f0401b8, 0x7f0401ba, 0x7f0401bb, 0x7f0401be, 0x7f04021a, 0x7f04021b, 0x7f04021c, 0x7f04021d, 0x7f040224, 0x7f040225, 0x7f040226, 0x7f040227, 0x7f04036d, 0x7f04036e, 0x7f04036f, 0x7f040370, 0x7f040371, 0x7f04037a, 0x7f04037b, 0x7f04037c, 0x7f040386, 0x7f040387, 0x7f040388, 0x7f0403c3, 0x7f0403cb, 0x7f040401, 0x7f040402, 0x7f040403, 0x7f040404, 0x7f040405, 0x7f04041f, 0x7f040420, 0x7f040421};
	/**
	 * 0x1010034 is also the first entry of attrIdsB, attrIdsC, attrIdsE0, attrIdsM4 and attrIdsD8.
	 */
	public final static int[] attrIdsY8 = {0x1010034, 0x7f0401b0, 0x7f0401b1};
	/**
	 * It shares 0x7f040142 through 0x7f040147, 0x7f0402d2, 0x7f040384, 0x7f04041a and 0x7f0404a0
	 * with themeAttrIds.
	 */
	public final static int[] attrIdsC8 = {0x10100af, 0x1010140, 0x7f040086, 0x7f0400f5, 0x7f0400f6, 0x7f040142, 0x7f040143, 0x7f040144, 0x7f040145, 0x7f040146, 0x7f040147, 0x7f0402d2, 0x7f0402d4, 0x7f040306, 0x7f04030e, 0x7f04034e, 0x7f04034f, 0x7f040384, 0x7f04041a, 0x7f04041c, 0x7f04041d, 0x7f0404a0, 0x7f0404a4, 0x7f0404a5, 0x7f0404a6, 0x7f0404a7, 0x7f0404a8, 0x7f0404a9, 0x7f0404ab, 0x7f0404ac};
	public final static int[] attrIdsD8 = {0x1010034, 0x1010098, 0x10100d5, 0x10100f6, 0x101013f, 0x1010140, 0x101014f, 0x7f04004e};
	/**
	 * Every one of its twelve values is also in attrIdsZ2, so this array is attrIdsZ2 with seven
	 * values removed.
	 */
	public final static int[] attrIdsE8 = {0x1010320, 0x1010321, 0x1010322, 0x1010323, 0x1010324, 0x1010325, 0x1010326, 0x1010327, 0x1010328, 0x10103fa, 0x1010440, 0x7f0404ca};
	public final static int[] attrIdsF8 = {0x10100d0, 0x7f040043, 0x7f04013b, 0x7f04013c, 0x7f04019d, 0x7f040275, 0x7f040344, 0x7f040372, 0x7f040400, 0x7f0404cb, 0x7f0404cd};
	public final static int[] attrIdsG8 = {0x7f04013f, 0x7f04039d, 0x7f04039e, 0x7f04039f, 0x7f0403a0};
	public final static int[] attrIdsH8 = {0x1010000, 0x10100da, 0x7f040364, 0x7f040367, 0x7f040489};
	public final static int[] attrIdsI8 = {0x10100d4, 0x7f04004e, 0x7f04004f};
	public final static int[] attrIdsJ8 = {0x10100c4};
	/**
	 * 0x10100d0 is the same value as the first entry of alignAttrIds. It also appears in
	 * attrIdsT2, attrIdsH2, attrIdsS4, attrIdsT4, attrIdsM6 and attrIdsF8.
	 */
	public final static int[] attrIdsK8 = {0x10100d0, 0x10100f2, 0x10100f3};
}
