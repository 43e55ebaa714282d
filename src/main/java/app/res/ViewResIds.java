/*
 * Exposes view identifiers as public static int fields: 440 fixed literals grouped by letter and
 * digit suffix, then a block of fields copied from R.id when the class initializes. There are no
 * methods, so callers read whichever field they need. The fields are not final and so are not
 * constant expressions: they cannot serve as switch case labels, and an assignment anywhere
 * changes the value every later reader sees. Several named fields copy the same R.id entry, so a
 * comparison against those names cannot tell them apart.
 */
package app.res;

import app.R;

public abstract class ViewResIds {
	/**
	 * Every viewIdUpperA member is one more than the viewIdZ member with the same suffix. For
	 * example, viewIdZ 2131296302 + 1 = 2131296303, and viewIdZ6 2131297202 + 1 = viewIdUpperA6
	 * 2131297203. Within each upper group the values rise from the base field through suffixes 0
	 * to 6.
	 */
	public static int viewIdUpperA = 2131296303;
	public static int viewIdUpperA0 = 2131296446;
	public static int viewIdUpperA1 = 2131296526;
	public static int viewIdUpperA2 = 2131296688;
	public static int viewIdUpperA3 = 2131296813;
	public static int viewIdUpperA4 = 2131296954;
	public static int viewIdUpperA5 = 2131297024;
	public static int viewIdUpperA6 = 2131297203;

	/**
	 * viewIdUpperB3 is 2131296815, two past viewIdUpperA3's 2131296813, and B6 is 2131297207, four
	 * past A6. Every other B member is one past its A counterpart.
	 */
	public static int viewIdUpperB = 2131296304;
	public static int viewIdUpperB0 = 2131296447;
	public static int viewIdUpperB1 = 2131296527;
	public static int viewIdUpperB2 = 2131296689;
	public static int viewIdUpperB3 = 2131296815;
	public static int viewIdUpperB4 = 2131296955;
	public static int viewIdUpperB5 = 2131297025;
	public static int viewIdUpperB6 = 2131297207;

	/**
	 * viewIdUpperC base is 2131296306, two past viewIdUpperB's 2131296304. C1 (2131296528) ends a
	 * run of three consecutive values that starts at A1.
	 */
	public static int viewIdUpperC = 2131296306;
	public static int viewIdUpperC0 = 2131296448;
	public static int viewIdUpperC1 = 2131296528;
	public static int viewIdUpperC2 = 2131296690;
	public static int viewIdUpperC3 = 2131296816;
	public static int viewIdUpperC4 = 2131296956;
	public static int viewIdUpperC5 = 2131297026;
	public static int viewIdUpperC6 = 2131297210;

	/**
	 * viewIdUpperD1 = C1 + 13 = 2131296528 + 13 = 2131296541, and D2 = C2 + 5 = 2131296690 + 5 =
	 * 2131296695.
	 */
	public static int viewIdUpperD = 2131296307;
	public static int viewIdUpperD0 = 2131296449;
	public static int viewIdUpperD1 = 2131296541;
	public static int viewIdUpperD2 = 2131296695;
	public static int viewIdUpperD3 = 2131296817;
	public static int viewIdUpperD4 = 2131296957;
	public static int viewIdUpperD5 = 2131297027;
	public static int viewIdUpperD6 = 2131297214;

	/**
	 * Each viewIdUpperE member is exactly one more than its D counterpart, except E6, 2131297216,
	 * which is two past D6's 2131297214.
	 */
	public static int viewIdUpperE = 2131296308;
	public static int viewIdUpperE0 = 2131296450;
	public static int viewIdUpperE1 = 2131296542;
	public static int viewIdUpperE2 = 2131296696;
	public static int viewIdUpperE3 = 2131296818;
	public static int viewIdUpperE4 = 2131296958;
	public static int viewIdUpperE5 = 2131297028;
	public static int viewIdUpperE6 = 2131297216;

	/**
	 * viewIdUpperF base jumps four, from E's 2131296308 to 2131296312, and F1 = E1 + 7 =
	 * 2131296542 + 7 = 2131296549.
	 */
	public static int viewIdUpperF = 2131296312;
	public static int viewIdUpperF0 = 2131296451;
	public static int viewIdUpperF1 = 2131296549;
	public static int viewIdUpperF2 = 2131296697;
	public static int viewIdUpperF3 = 2131296819;
	public static int viewIdUpperF4 = 2131296960;
	public static int viewIdUpperF5 = 2131297029;
	public static int viewIdUpperF6 = 2131297217;

	/**
	 * viewIdUpperG3 and G4 skip values after F3 and F4: 2131296819 + 2 = 2131296821, and
	 * 2131296960 + 3 = 2131296963.
	 */
	public static int viewIdUpperG = 2131296313;
	public static int viewIdUpperG0 = 2131296452;
	public static int viewIdUpperG1 = 2131296550;
	public static int viewIdUpperG2 = 2131296698;
	public static int viewIdUpperG3 = 2131296821;
	public static int viewIdUpperG4 = 2131296963;
	public static int viewIdUpperG5 = 2131297030;
	public static int viewIdUpperG6 = 2131297221;

	/**
	 * viewIdUpperH1 = G1 + 20 = 2131296550 + 20 = 2131296570, the widest step in the upper
	 * 1-suffix run.
	 */
	public static int viewIdUpperH = 2131296315;
	public static int viewIdUpperH0 = 2131296453;
	public static int viewIdUpperH1 = 2131296570;
	public static int viewIdUpperH2 = 2131296699;
	public static int viewIdUpperH3 = 2131296822;
	public static int viewIdUpperH4 = 2131296964;
	public static int viewIdUpperH5 = 2131297031;
	public static int viewIdUpperH6 = 2131297223;

	public static int viewIdUpperI = 2131296316;
	public static int viewIdUpperI0 = 2131296454;
	public static int viewIdUpperI1 = 2131296577;
	public static int viewIdUpperI2 = 2131296700;
	public static int viewIdUpperI3 = 2131296823;
	public static int viewIdUpperI4 = 2131296966;
	public static int viewIdUpperI5 = 2131297032;
	public static int viewIdUpperI6 = 2131297224;

	/**
	 * viewIdUpperJ5 = I5 + 37 = 2131297032 + 37 = 2131297069, the widest step in the upper
	 * 5-suffix run. A5 through I5 before it are consecutive.
	 */
	public static int viewIdUpperJ = 2131296318;
	public static int viewIdUpperJ0 = 2131296455;
	public static int viewIdUpperJ1 = 2131296578;
	public static int viewIdUpperJ2 = 2131296701;
	public static int viewIdUpperJ3 = 2131296825;
	public static int viewIdUpperJ4 = 2131296967;
	public static int viewIdUpperJ5 = 2131297069;
	public static int viewIdUpperJ6 = 2131297226;

	/**
	 * viewIdUpperK5 = J5 + 12 = 2131297081. From there, L5 through Z5 rise by one each, up to
	 * 2131297096.
	 */
	public static int viewIdUpperK = 2131296319;
	public static int viewIdUpperK0 = 2131296456;
	public static int viewIdUpperK1 = 2131296581;
	public static int viewIdUpperK2 = 2131296702;
	public static int viewIdUpperK3 = 2131296826;
	public static int viewIdUpperK4 = 2131296969;
	public static int viewIdUpperK5 = 2131297081;
	public static int viewIdUpperK6 = 2131297227;

	/**
	 * viewIdUpperL base = K base + 57 = 2131296319 + 57 = 2131296376, the widest step among the
	 * upper base values.
	 */
	public static int viewIdUpperL = 2131296376;
	public static int viewIdUpperL0 = 2131296457;
	public static int viewIdUpperL1 = 2131296582;
	public static int viewIdUpperL2 = 2131296704;
	public static int viewIdUpperL3 = 2131296827;
	public static int viewIdUpperL4 = 2131296972;
	public static int viewIdUpperL5 = 2131297082;
	public static int viewIdUpperL6 = 2131297228;

	/**
	 * viewIdUpperM base = L base + 18 = 2131296394. From M to Z the base values rise by one each,
	 * ending at 2131296407.
	 */
	public static int viewIdUpperM = 2131296394;
	public static int viewIdUpperM0 = 2131296458;
	public static int viewIdUpperM1 = 2131296583;
	public static int viewIdUpperM2 = 2131296705;
	public static int viewIdUpperM3 = 2131296828;
	public static int viewIdUpperM4 = 2131296973;
	public static int viewIdUpperM5 = 2131297083;
	public static int viewIdUpperM6 = 2131297229;

	/**
	 * viewIdUpperN4 = M4 + 4 = 2131296973 + 4 = 2131296977, and N2 = M2 + 2 = 2131296705 + 2 =
	 * 2131296707.
	 */
	public static int viewIdUpperN = 2131296395;
	public static int viewIdUpperN0 = 2131296459;
	public static int viewIdUpperN1 = 2131296584;
	public static int viewIdUpperN2 = 2131296707;
	public static int viewIdUpperN3 = 2131296829;
	public static int viewIdUpperN4 = 2131296977;
	public static int viewIdUpperN5 = 2131297084;
	public static int viewIdUpperN6 = 2131297230;

	/**
	 * viewIdUpperO3 = N3 + 4 = 2131296829 + 4 = 2131296833. O3 through Z3 then step by one, up to
	 * 2131296844.
	 */
	public static int viewIdUpperO = 2131296396;
	public static int viewIdUpperO0 = 2131296460;
	public static int viewIdUpperO1 = 2131296585;
	public static int viewIdUpperO2 = 2131296708;
	public static int viewIdUpperO3 = 2131296833;
	public static int viewIdUpperO4 = 2131296978;
	public static int viewIdUpperO5 = 2131297085;
	public static int viewIdUpperO6 = 2131297232;

	/**
	 * Every viewIdUpperP member is exactly one past its O counterpart, from 2131296396 + 1 at the
	 * base to 2131297232 + 1 at P6.
	 */
	public static int viewIdUpperP = 2131296397;
	public static int viewIdUpperP0 = 2131296461;
	public static int viewIdUpperP1 = 2131296586;
	public static int viewIdUpperP2 = 2131296709;
	public static int viewIdUpperP3 = 2131296834;
	public static int viewIdUpperP4 = 2131296979;
	public static int viewIdUpperP5 = 2131297086;
	public static int viewIdUpperP6 = 2131297233;

	/**
	 * viewIdUpperQ6 = P6 + 2 = 2131297233 + 2 = 2131297235; every other Q member is one past its P
	 * counterpart.
	 */
	public static int viewIdUpperQ = 2131296398;
	public static int viewIdUpperQ0 = 2131296462;
	public static int viewIdUpperQ1 = 2131296587;
	public static int viewIdUpperQ2 = 2131296710;
	public static int viewIdUpperQ3 = 2131296835;
	public static int viewIdUpperQ4 = 2131296980;
	public static int viewIdUpperQ5 = 2131297087;
	public static int viewIdUpperQ6 = 2131297235;

	/**
	 * viewIdUpperR2 = Q2 + 4 = 2131296710 + 4 = 2131296714. From R2, the 2-suffix run steps by
	 * three through S2, T2, U2 and V2, reaching 2131296726.
	 */
	public static int viewIdUpperR = 2131296399;
	public static int viewIdUpperR0 = 2131296463;
	public static int viewIdUpperR1 = 2131296588;
	public static int viewIdUpperR2 = 2131296714;
	public static int viewIdUpperR3 = 2131296836;
	public static int viewIdUpperR4 = 2131296981;
	public static int viewIdUpperR5 = 2131297088;
	public static int viewIdUpperR6 = 2131297236;

	/**
	 * viewIdUpperS6 = R6 + 2 = 2131297236 + 2 = 2131297238, while S2 = R2 + 3 = 2131296717.
	 */
	public static int viewIdUpperS = 2131296400;
	public static int viewIdUpperS0 = 2131296464;
	public static int viewIdUpperS1 = 2131296589;
	public static int viewIdUpperS2 = 2131296717;
	public static int viewIdUpperS3 = 2131296837;
	public static int viewIdUpperS4 = 2131296982;
	public static int viewIdUpperS5 = 2131297089;
	public static int viewIdUpperS6 = 2131297238;

	/**
	 * All viewIdUpperT members are one past their S counterparts except T2, which is S2 + 3 =
	 * 2131296717 + 3 = 2131296720.
	 */
	public static int viewIdUpperT = 2131296401;
	public static int viewIdUpperT0 = 2131296465;
	public static int viewIdUpperT1 = 2131296590;
	public static int viewIdUpperT2 = 2131296720;
	public static int viewIdUpperT3 = 2131296838;
	public static int viewIdUpperT4 = 2131296983;
	public static int viewIdUpperT5 = 2131297090;
	public static int viewIdUpperT6 = 2131297239;

	/**
	 * Each viewIdUpperU member is likewise one past its T counterpart, except U2 = T2 + 3 =
	 * 2131296723.
	 */
	public static int viewIdUpperU = 2131296402;
	public static int viewIdUpperU0 = 2131296466;
	public static int viewIdUpperU1 = 2131296591;
	public static int viewIdUpperU2 = 2131296723;
	public static int viewIdUpperU3 = 2131296839;
	public static int viewIdUpperU4 = 2131296984;
	public static int viewIdUpperU5 = 2131297091;
	public static int viewIdUpperU6 = 2131297240;

	/**
	 * viewIdUpperV1 (2131296592) ends the one-step run that starts at L1 (2131296582), with L1 +
	 * 10 = V1.
	 */
	public static int viewIdUpperV = 2131296403;
	public static int viewIdUpperV0 = 2131296467;
	public static int viewIdUpperV1 = 2131296592;
	public static int viewIdUpperV2 = 2131296726;
	public static int viewIdUpperV3 = 2131296840;
	public static int viewIdUpperV4 = 2131296985;
	public static int viewIdUpperV5 = 2131297092;
	public static int viewIdUpperV6 = 2131297241;

	/**
	 * viewIdUpperW1 = V1 + 19 = 2131296592 + 19 = 2131296611, and W6 = V6 + 3 = 2131297241 + 3 =
	 * 2131297244.
	 */
	public static int viewIdUpperW = 2131296404;
	public static int viewIdUpperW0 = 2131296468;
	public static int viewIdUpperW1 = 2131296611;
	public static int viewIdUpperW2 = 2131296727;
	public static int viewIdUpperW3 = 2131296841;
	public static int viewIdUpperW4 = 2131296986;
	public static int viewIdUpperW5 = 2131297093;
	public static int viewIdUpperW6 = 2131297244;

	/**
	 * viewIdUpperX1 = W1 + 15 = 2131296626, and X6 = W6 + 2 = 2131297246.
	 */
	public static int viewIdUpperX = 2131296405;
	public static int viewIdUpperX0 = 2131296469;
	public static int viewIdUpperX1 = 2131296626;
	public static int viewIdUpperX2 = 2131296728;
	public static int viewIdUpperX3 = 2131296842;
	public static int viewIdUpperX4 = 2131296987;
	public static int viewIdUpperX5 = 2131297094;
	public static int viewIdUpperX6 = 2131297246;

	/**
	 * Each viewIdUpperY member is exactly one past its X counterpart, from 2131296405 + 1 at the
	 * base to 2131297246 + 1 at Y6.
	 */
	public static int viewIdUpperY = 2131296406;
	public static int viewIdUpperY0 = 2131296470;
	public static int viewIdUpperY1 = 2131296627;
	public static int viewIdUpperY2 = 2131296729;
	public static int viewIdUpperY3 = 2131296843;
	public static int viewIdUpperY4 = 2131296988;
	public static int viewIdUpperY5 = 2131297095;
	public static int viewIdUpperY6 = 2131297247;

	/**
	 * viewIdUpperZ members are the largest of each upper run, and the lower-case A member with the
	 * next suffix usually follows by one, e.g. 2131296407 + 1 = viewIdA0 2131296408. The one
	 * exception is Z2 2131296730 to viewIdA3 2131296733, a step of three.
	 */
	public static int viewIdUpperZ = 2131296407;
	public static int viewIdUpperZ0 = 2131296471;
	public static int viewIdUpperZ1 = 2131296628;
	public static int viewIdUpperZ2 = 2131296730;
	public static int viewIdUpperZ3 = 2131296844;
	public static int viewIdUpperZ4 = 2131296989;
	public static int viewIdUpperZ5 = 2131297096;
	public static int viewIdUpperZ6 = 2131297248;

	/**
	 * viewIdA, 2131296257, is the smallest literal in the class. Read the literals in this order:
	 * the lower-case bases A to Z, then the viewIdUpper bases A to Z, then suffix 0 of both, then
	 * suffix 1, and so on. Each value is then larger than the one before, so no two of these
	 * fields share a literal.
	 */
	public static int viewIdA = 2131296257;
	public static int viewIdA0 = 2131296408;
	public static int viewIdA1 = 2131296472;
	public static int viewIdA2 = 2131296629;
	public static int viewIdA3 = 2131296733;
	public static int viewIdA4 = 2131296845;
	public static int viewIdA5 = 2131296990;
	public static int viewIdA6 = 2131297097;
	public static int viewIdA7 = 2131297249;
	
	/**
	 * viewIdB3 = A3 + 3 = 2131296733 + 3 = 2131296736, and B5 = A5 + 2 = 2131296990 + 2 =
	 * 2131296992.
	 */
	public static int viewIdB = 2131296259;
	public static int viewIdB0 = 2131296409;
	public static int viewIdB1 = 2131296473;
	public static int viewIdB2 = 2131296630;
	public static int viewIdB3 = 2131296736;
	public static int viewIdB4 = 2131296846;
	public static int viewIdB5 = 2131296992;
	public static int viewIdB6 = 2131297098;
	public static int viewIdB7 = 2131297252;

	/**
	 * viewIdC0 = B0 + 13 = 2131296409 + 13 = 2131296422, and C6 = B6 + 25 = 2131297098 + 25 =
	 * 2131297123.
	 */
	public static int viewIdC = 2131296262;
	public static int viewIdC0 = 2131296422;
	public static int viewIdC1 = 2131296474;
	public static int viewIdC2 = 2131296631;
	public static int viewIdC3 = 2131296741;
	public static int viewIdC4 = 2131296847;
	public static int viewIdC5 = 2131296993;
	public static int viewIdC6 = 2131297123;
	public static int viewIdC7 = 2131297253;

	/**
	 * viewIdD6 = C6 + 15 = 2131297138. From D6, the 6-suffix run steps by one through H6 at
	 * 2131297142.
	 */
	public static int viewIdD = 2131296264;
	public static int viewIdD0 = 2131296423;
	public static int viewIdD1 = 2131296475;
	public static int viewIdD2 = 2131296632;
	public static int viewIdD3 = 2131296742;
	public static int viewIdD4 = 2131296848;
	public static int viewIdD5 = 2131296995;
	public static int viewIdD6 = 2131297138;
	public static int viewIdD7 = 2131297255;

	/**
	 * Each viewIdE member is one past its D counterpart, except E5 = D5 + 2 = 2131296995 + 2 =
	 * 2131296997.
	 */
	public static int viewIdE = 2131296265;
	public static int viewIdE0 = 2131296424;
	public static int viewIdE1 = 2131296476;
	public static int viewIdE2 = 2131296633;
	public static int viewIdE3 = 2131296743;
	public static int viewIdE4 = 2131296849;
	public static int viewIdE5 = 2131296997;
	public static int viewIdE6 = 2131297139;
	public static int viewIdE7 = 2131297256;

	/**
	 * viewIdF1 = E1 + 3 = 2131296476 + 3 = 2131296479, and F7 = E7 + 4 = 2131297256 + 4 =
	 * 2131297260.
	 */
	public static int viewIdF = 2131296266;
	public static int viewIdF0 = 2131296425;
	public static int viewIdF1 = 2131296479;
	public static int viewIdF2 = 2131296634;
	public static int viewIdF3 = 2131296745;
	public static int viewIdF4 = 2131296850;
	public static int viewIdF5 = 2131296998;
	public static int viewIdF6 = 2131297140;
	public static int viewIdF7 = 2131297260;

	/**
	 * viewIdG3 = F3 + 3 = 2131296745 + 3 = 2131296748, and G7 = F7 + 3 = 2131297263.
	 */
	public static int viewIdG = 2131296267;
	public static int viewIdG0 = 2131296426;
	public static int viewIdG1 = 2131296480;
	public static int viewIdG2 = 2131296635;
	public static int viewIdG3 = 2131296748;
	public static int viewIdG4 = 2131296851;
	public static int viewIdG5 = 2131296999;
	public static int viewIdG6 = 2131297141;
	public static int viewIdG7 = 2131297263;

	/**
	 * viewIdH2 = G2 + 10 = 2131296635 + 10 = 2131296645, and H7 = G7 + 4 = 2131297267.
	 */
	public static int viewIdH = 2131296269;
	public static int viewIdH0 = 2131296427;
	public static int viewIdH1 = 2131296481;
	public static int viewIdH2 = 2131296645;
	public static int viewIdH3 = 2131296749;
	public static int viewIdH4 = 2131296852;
	public static int viewIdH5 = 2131297000;
	public static int viewIdH6 = 2131297142;
	public static int viewIdH7 = 2131297267;

	/**
	 * viewIdI3 = H3 + 2 = 2131296749 + 2 = 2131296751, and I6 = H6 + 3 = 2131297142 + 3 =
	 * 2131297145.
	 */
	public static int viewIdI = 2131296270;
	public static int viewIdI0 = 2131296428;
	public static int viewIdI1 = 2131296482;
	public static int viewIdI2 = 2131296646;
	public static int viewIdI3 = 2131296751;
	public static int viewIdI4 = 2131296853;
	public static int viewIdI5 = 2131297001;
	public static int viewIdI6 = 2131297145;
	public static int viewIdI7 = 2131297268;

	/**
	 * viewIdJ6 = I6 + 17 = 2131297145 + 17 = 2131297162, and J3 = I3 + 3 = 2131296754.
	 */
	public static int viewIdJ = 2131296271;
	public static int viewIdJ0 = 2131296429;
	public static int viewIdJ1 = 2131296483;
	public static int viewIdJ2 = 2131296647;
	public static int viewIdJ3 = 2131296754;
	public static int viewIdJ4 = 2131296854;
	public static int viewIdJ5 = 2131297002;
	public static int viewIdJ6 = 2131297162;
	public static int viewIdJ7 = 2131297269;

	/**
	 * viewIdK4 = J4 + 2 = 2131296856. A4 through J4 before it run without gaps, from 2131296845 to
	 * 2131296854.
	 */
	public static int viewIdK = 2131296272;
	public static int viewIdK0 = 2131296430;
	public static int viewIdK1 = 2131296484;
	public static int viewIdK2 = 2131296648;
	public static int viewIdK3 = 2131296756;
	public static int viewIdK4 = 2131296856;
	public static int viewIdK5 = 2131297003;
	public static int viewIdK6 = 2131297163;
	public static int viewIdK7 = 2131297270;

	/**
	 * viewIdL4 = K4 + 34 = 2131296856 + 34 = 2131296890, and L6 = K6 + 17 = 2131297163 + 17 =
	 * 2131297180.
	 */
	public static int viewIdL = 2131296273;
	public static int viewIdL0 = 2131296431;
	public static int viewIdL1 = 2131296485;
	public static int viewIdL2 = 2131296649;
	public static int viewIdL3 = 2131296758;
	public static int viewIdL4 = 2131296890;
	public static int viewIdL5 = 2131297004;
	public static int viewIdL6 = 2131297180;
	public static int viewIdL7 = 2131297273;

	/**
	 * viewIdM base = L base + 4 = 2131296273 + 4 = 2131296277, while M7 = L7 + 1 = 2131297274.
	 */
	public static int viewIdM = 2131296277;
	public static int viewIdM0 = 2131296432;
	public static int viewIdM1 = 2131296486;
	public static int viewIdM2 = 2131296650;
	public static int viewIdM3 = 2131296760;
	public static int viewIdM4 = 2131296891;
	public static int viewIdM5 = 2131297005;
	public static int viewIdM6 = 2131297181;
	public static int viewIdM7 = 2131297274;

	/**
	 * viewIdN base = M base + 3 = 2131296280, and N6 = M6 + 2 = 2131297181 + 2 = 2131297183.
	 */
	public static int viewIdN = 2131296280;
	public static int viewIdN0 = 2131296433;
	public static int viewIdN1 = 2131296487;
	public static int viewIdN2 = 2131296651;
	public static int viewIdN3 = 2131296762;
	public static int viewIdN4 = 2131296892;
	public static int viewIdN5 = 2131297006;
	public static int viewIdN6 = 2131297183;
	public static int viewIdN7 = 2131297275;

	/**
	 * viewIdO4 = N4 + 49 = 2131296892 + 49 = 2131296941, the widest step in the lower 4-suffix
	 * run.
	 */
	public static int viewIdO = 2131296282;
	public static int viewIdO0 = 2131296434;
	public static int viewIdO1 = 2131296488;
	public static int viewIdO2 = 2131296652;
	public static int viewIdO3 = 2131296764;
	public static int viewIdO4 = 2131296941;
	public static int viewIdO5 = 2131297008;
	public static int viewIdO6 = 2131297184;
	public static int viewIdO7 = 2131297276;

	/**
	 * viewIdP3 = O3 + 3 = 2131296764 + 3 = 2131296767, and P7 = O7 + 3 = 2131297276 + 3 =
	 * 2131297279.
	 */
	public static int viewIdP = 2131296285;
	public static int viewIdP0 = 2131296435;
	public static int viewIdP1 = 2131296489;
	public static int viewIdP2 = 2131296653;
	public static int viewIdP3 = 2131296767;
	public static int viewIdP4 = 2131296942;
	public static int viewIdP5 = 2131297009;
	public static int viewIdP6 = 2131297185;
	public static int viewIdP7 = 2131297279;

	/**
	 * viewIdQ6 = P6 + 5 = 2131297185 + 5 = 2131297190, and Q7 = P7 + 2 = 2131297281.
	 */
	public static int viewIdQ = 2131296286;
	public static int viewIdQ0 = 2131296436;
	public static int viewIdQ1 = 2131296490;
	public static int viewIdQ2 = 2131296654;
	public static int viewIdQ3 = 2131296769;
	public static int viewIdQ4 = 2131296943;
	public static int viewIdQ5 = 2131297010;
	public static int viewIdQ6 = 2131297190;
	public static int viewIdQ7 = 2131297281;

	/**
	 * viewIdR2 = Q2 + 5 = 2131296654 + 5 = 2131296659, and R7 = Q7 + 2 = 2131297283.
	 */
	public static int viewIdR = 2131296287;
	public static int viewIdR0 = 2131296437;
	public static int viewIdR1 = 2131296491;
	public static int viewIdR2 = 2131296659;
	public static int viewIdR3 = 2131296771;
	public static int viewIdR4 = 2131296944;
	public static int viewIdR5 = 2131297011;
	public static int viewIdR6 = 2131297191;
	public static int viewIdR7 = 2131297283;

	/**
	 * viewIdS6 = R6 + 2 = 2131297191 + 2 = 2131297193; every other S member is one past its R
	 * counterpart.
	 */
	public static int viewIdS = 2131296288;
	public static int viewIdS0 = 2131296438;
	public static int viewIdS1 = 2131296492;
	public static int viewIdS2 = 2131296660;
	public static int viewIdS3 = 2131296772;
	public static int viewIdS4 = 2131296945;
	public static int viewIdS5 = 2131297012;
	public static int viewIdS6 = 2131297193;
	public static int viewIdS7 = 2131297284;

	/**
	 * viewIdT3 = S3 + 2 = 2131296772 + 2 = 2131296774, and T5 = S5 + 2 = 2131297012 + 2 =
	 * 2131297014.
	 */
	public static int viewIdT = 2131296289;
	public static int viewIdT0 = 2131296439;
	public static int viewIdT1 = 2131296493;
	public static int viewIdT2 = 2131296661;
	public static int viewIdT3 = 2131296774;
	public static int viewIdT4 = 2131296946;
	public static int viewIdT5 = 2131297014;
	public static int viewIdT6 = 2131297194;
	public static int viewIdT7 = 2131297285;

	/**
	 * viewIdU3 = T3 + 4 = 2131296774 + 4 = 2131296778, and U6 = T6 + 2 = 2131297194 + 2 =
	 * 2131297196.
	 */
	public static int viewIdU = 2131296290;
	public static int viewIdU0 = 2131296440;
	public static int viewIdU1 = 2131296494;
	public static int viewIdU2 = 2131296662;
	public static int viewIdU3 = 2131296778;
	public static int viewIdU4 = 2131296947;
	public static int viewIdU5 = 2131297015;
	public static int viewIdU6 = 2131297196;
	public static int viewIdU7 = 2131297287;

	/**
	 * viewIdV0 holds the literal 2131296441, and nothing in this class links it to R.id.viewIdV0,
	 * which several named fields below read instead. Also, V3 = U3 + 3 = 2131296781.
	 */
	public static int viewIdV = 2131296291;
	public static int viewIdV0 = 2131296441;
	public static int viewIdV1 = 2131296495;
	public static int viewIdV2 = 2131296663;
	public static int viewIdV3 = 2131296781;
	public static int viewIdV4 = 2131296948;
	public static int viewIdV5 = 2131297016;
	public static int viewIdV6 = 2131297197;
	public static int viewIdV7 = 2131297289;

	/**
	 * viewIdW1 = V1 + 27 = 2131296495 + 27 = 2131296522, the widest step in the lower 1-suffix
	 * run.
	 */
	public static int viewIdW = 2131296292;
	public static int viewIdW0 = 2131296442;
	public static int viewIdW1 = 2131296522;
	public static int viewIdW2 = 2131296664;
	public static int viewIdW3 = 2131296782;
	public static int viewIdW4 = 2131296950;
	public static int viewIdW5 = 2131297017;
	public static int viewIdW6 = 2131297198;
	public static int viewIdW7 = 2131297290;

	/**
	 * viewIdX7 = W7 + 21 = 2131297290 + 21 = 2131297311, the largest literal in the class. It is
	 * still 16186336 below Integer.MAX_VALUE (2147483647), so every literal fits an int. Also, X3
	 * = W3 + 28 = 2131296810.
	 */
	public static int viewIdX = 2131296294;
	public static int viewIdX0 = 2131296443;
	public static int viewIdX1 = 2131296523;
	public static int viewIdX2 = 2131296665;
	public static int viewIdX3 = 2131296810;
	public static int viewIdX4 = 2131296951;
	public static int viewIdX5 = 2131297020;
	public static int viewIdX6 = 2131297199;
	public static int viewIdX7 = 2131297311;

	/**
	 * viewIdY has no suffix-7 member, so the 7-suffix run ends at X7. Y base = X base + 5 =
	 * 2131296299, and Y2 = X2 + 21 = 2131296665 + 21 = 2131296686.
	 */
	public static int viewIdY = 2131296299;
	public static int viewIdY0 = 2131296444;
	public static int viewIdY1 = 2131296524;
	public static int viewIdY2 = 2131296686;
	public static int viewIdY3 = 2131296811;
	public static int viewIdY4 = 2131296952;
	public static int viewIdY5 = 2131297022;
	public static int viewIdY6 = 2131297200;

	/**
	 * Like Y, viewIdZ stops at suffix 6, so the 7-suffix set holds only A7 through X7. Z base = Y
	 * base + 3 = 2131296302.
	 */
	public static int viewIdZ = 2131296302;
	public static int viewIdZ0 = 2131296445;
	public static int viewIdZ1 = 2131296525;
	public static int viewIdZ2 = 2131296687;
	public static int viewIdZ3 = 2131296812;
	public static int viewIdZ4 = 2131296953;
	public static int viewIdZ5 = 2131297023;
	public static int viewIdZ6 = 2131297202;

	/**
	 * From here each field copies one R.id entry when the class initializes; the int is copied, so
	 * assigning a field here leaves R unchanged. actions_button reads R.id.viewIdV0, an R field,
	 * not this class's viewIdV0 literal. contextButton, menu_button, menuButton and moreButton
	 * read that same R field, so all five hold one value.
	 */
	public static int actions_button = R.id.viewIdV0;
	/**
	 * Fields such as actual_work_label, actual_work_row and actual_work_text each read their own R
	 * entry, separate from camel-case fields such as actualWork. The same split recurs for alarm,
	 * category, contact, context, due date, goal, location, status, tags and other attributes.
	 */
	public static int actual_work_label = R.id.actual_work_label;
	public static int actual_work_row = R.id.actual_work_row;
	public static int actual_work_text = R.id.actual_work_text;
	public static int actualWork = R.id.actualWork;
	public static int additionalSettingsButton = R.id.additionalSettingsButton;
	public static int addTaskIcon = R.id.addTaskIcon;
	public static int adView = R.id.adView;
	public static int alarm_label = R.id.alarm_label;
	public static int alarm_row = R.id.alarm_row;
	public static int alarm_text = R.id.alarm_text;
	public static int alarmIcon = R.id.alarmIcon;
	public static int alarmPastColorButton = R.id.alarmPastColorButton;
	public static int alarmPastColorPreview = R.id.alarmPastColorPreview;
	public static int alarmText = R.id.alarmText;
	/**
	 * alphaSeekBar, blueSeekBar, greenSeekBar and redSeekBar read four distinct R entries. The
	 * class keeps no collection of them, so code handling them together must name each field.
	 */
	public static int alphaSeekBar = R.id.alphaSeekBar;
	/**
	 * alwaysVisibleItem copies R.id.task_list_settings, and this class has no field named
	 * task_list_settings. Searching for this field's name will not find that R entry.
	 */
	public static int alwaysVisibleItem = R.id.task_list_settings;
	public static int backgroundColorButton = R.id.backgroundColorButton;
	public static int backgroundColorPreview = R.id.backgroundColorPreview;
	public static int blueSeekBar = R.id.blueSeekBar;
	public static int bodyBackground = R.id.bodyBackground;
	public static int boldToggle = R.id.boldToggle;
	public static int bottom_button_row = R.id.bottom_button_row;
	public static int calendarSwitcher = R.id.calendarSwitcher;
	public static int calendarTitleBar = R.id.calendarTitleBar;
	/**
	 * cancel_button and cancelButton read different R entries. So do the pairs
	 * clear_button/clearButton, message_text/messageText, ok_button/okButton,
	 * save_button/saveButton, negative_button/negativeButton and positive_button/positiveButton,
	 * so the snake-case and camel-case spellings are not interchangeable.
	 */
	public static int cancel_button = R.id.cancel_button;
	public static int cancelButton = R.id.cancelButton;
	public static int category = R.id.category;
	public static int category_button = R.id.category_button;
	public static int category_label = R.id.category_label;
	public static int category_row = R.id.category_row;
	public static int category_text = R.id.category_text;
	public static int clear_button = R.id.clear_button;
	public static int clearButton = R.id.clearButton;
	public static int clickedActionSpinner = R.id.clickedActionSpinner;
	public static int close_button = R.id.close_button;
	public static int close_image_button = R.id.close_image_button;
	/**
	 * closeButton copies R.id.close_image_button, the same entry close_image_button reads, not
	 * R.id.close_button.
	 */
	public static int closeButton = R.id.close_image_button;
	public static int colorOkButton = R.id.colorOkButton;
	public static int colorPreview = R.id.colorPreview;
	public static int colorPreview2 = R.id.colorPreview2;
	/**
	 * complete_button and tertiaryButton both read R.id.complete_button, so they hold the same
	 * value.
	 */
	public static int complete_button = R.id.complete_button;
	public static int complete_image_button = R.id.complete_image_button;
	public static int completeCheckBox = R.id.completeCheckBox;
	public static int completed_buttons = R.id.completed_buttons;
	public static int completed_row = R.id.completed_row;
	public static int completedColorButton = R.id.completedColorButton;
	public static int completedColorPreview = R.id.completedColorPreview;
	public static int completion_date_label = R.id.completion_date_label;
	public static int completion_date_row = R.id.completion_date_row;
	public static int completion_date_text = R.id.completion_date_text;
	public static int completionDate = R.id.completionDate;
	public static int contact = R.id.contact;
	public static int contact_button = R.id.contact_button;
	public static int contact_filter_row = R.id.contact_filter_row;
	public static int contact_label = R.id.contact_label;
	public static int contact_row = R.id.contact_row;
	public static int contact_text = R.id.contact_text;
	public static int contactText = R.id.contactText;
	public static int content_layout = R.id.content_layout;
	public static int contentLayout = R.id.contentLayout;
	public static int context = R.id.context;
	public static int context_button = R.id.context_button;
	public static int context_filter_row = R.id.context_filter_row;
	public static int context_label = R.id.context_label;
	public static int context_row = R.id.context_row;
	public static int context_text = R.id.context_text;
	/**
	 * contextButton reads R.id.viewIdV0, not R.id.context_button; context_button above is the
	 * field that reads R.id.context_button.
	 */
	public static int contextButton = R.id.viewIdV0;
	public static int created_row = R.id.created_row;
	public static int created_text = R.id.created_text;
	public static int creationModifiedDates = R.id.creationModifiedDates;
	public static int customColorsRow = R.id.customColorsRow;
	public static int dateText = R.id.dateText;
	public static int dayLayout = R.id.dayLayout;
	public static int defaultColorButton = R.id.defaultColorButton;
	public static int deleteCompletedItem = R.id.deleteCompletedItem;
	public static int deleteExpiredItem = R.id.deleteExpiredItem;
	public static int deleteShownItem = R.id.deleteShownItem;
	public static int detailsButton = R.id.detailsButton;
	public static int detailsText = R.id.detailsText;
	public static int dialogContent = R.id.dialogContent;
	public static int doneButton = R.id.doneButton;
	public static int due_date_button = R.id.due_date_button;
	public static int due_date_label = R.id.due_date_label;
	public static int due_date_row = R.id.due_date_row;
	public static int due_date_text = R.id.due_date_text;
	public static int dueDate = R.id.dueDate;
	public static int dueDateFormatSpinner = R.id.dueDateFormatSpinner;
	public static int dueDateText = R.id.dueDateText;
	public static int edit_button = R.id.edit_button;
	public static int edit_image_button = R.id.edit_image_button;
	public static int endDateButton = R.id.endDateButton;
	public static int endTimeButton = R.id.endTimeButton;
	public static int expand_indicator = R.id.expand_indicator;
	public static int exportButton = R.id.exportButton;
	public static int exportCancelButton = R.id.exportCancelButton;
	public static int exportDescription = R.id.exportDescription;
	public static int exportFieldsButton = R.id.exportFieldsButton;
	public static int exportFieldsLayout = R.id.exportFieldsLayout;
	public static int exportFieldsSummary = R.id.exportFieldsSummary;
	public static int exportFormatRow = R.id.exportFormatRow;
	public static int exportIcon = R.id.exportIcon;
	public static int exportInfoLabel1 = R.id.exportInfoLabel1;
	public static int exportInfoLabel2 = R.id.exportInfoLabel2;
	public static int exportInfoLabel3 = R.id.exportInfoLabel3;
	public static int exportMiddleLayout = R.id.exportMiddleLayout;
	public static int exportModeRow = R.id.exportModeRow;
	public static int exportSectionLayout = R.id.exportSectionLayout;
	public static int exportSectionRow = R.id.exportSectionRow;
	public static int exportTopLayout = R.id.exportTopLayout;
	public static int extraIconsButton = R.id.extraIconsButton;
	public static int extraLayout = R.id.extraLayout;
	public static int file_button = R.id.file_button;
	public static int filterButton = R.id.filterButton;
	public static int filterDescriptionText = R.id.filterDescriptionText;
	public static int filterNameText = R.id.filterNameText;
	public static int flagIcon = R.id.flagIcon;
	public static int fontRow = R.id.fontRow;
	public static int fontSizeBar = R.id.fontSizeBar;
	public static int fontSizeButton = R.id.fontSizeButton;
	public static int fontSizeSeekBar = R.id.fontSizeSeekBar;
	public static int footerbar = R.id.footerbar;
	public static int full_screen_container = R.id.full_screen_container;
	public static int goal = R.id.goal;
	public static int goal_button = R.id.goal_button;
	public static int goal_filter_row = R.id.goal_filter_row;
	public static int goal_label = R.id.goal_label;
	public static int goal_row = R.id.goal_row;
	public static int goal_text = R.id.goal_text;
	public static int greenSeekBar = R.id.greenSeekBar;
	public static int headerBackground = R.id.headerBackground;
	public static int hideSubTasksCheck = R.id.hideSubTasksCheck;
	public static int importformatrow = R.id.importformatrow;
	public static int importFromLiteItem = R.id.importFromLiteItem;
	public static int importorderrow = R.id.importorderrow;
	public static int input_field = R.id.input_field;
	public static int intervalEdit = R.id.intervalEdit;
	public static int italicToggle = R.id.italicToggle;
	public static int item_list = R.id.item_list;
	public static int labelEdit = R.id.labelEdit;
	public static int listItemImage = R.id.listItemImage;
	public static int listItemLayout = R.id.listItemLayout;
	public static int listItemText = R.id.listItemText;
	public static int location = R.id.location;
	public static int location_button = R.id.location_button;
	public static int location_filter_row = R.id.location_filter_row;
	public static int location_label = R.id.location_label;
	public static int location_row = R.id.location_row;
	public static int location_text = R.id.location_text;
	public static int locationText = R.id.locationText;
	public static int mainMenuItem = R.id.mainMenuItem;
	public static int menu_about = R.id.menu_about;
	public static int menu_add_subtask = R.id.menu_add_subtask;
	/**
	 * menu_button and menuButton repeat actions_button's source, R.id.viewIdV0, as moreButton does
	 * below. Each of the other menu_ fields reads its own R entry.
	 */
	public static int menu_button = R.id.viewIdV0;
	public static int menu_change_parent = R.id.menu_change_parent;
	public static int menu_close = R.id.menu_close;
	public static int menu_complete = R.id.menu_complete;
	public static int menu_delete = R.id.menu_delete;
	public static int menu_detach_subtask = R.id.menu_detach_subtask;
	public static int menu_edit = R.id.menu_edit;
	public static int menu_make_subtask = R.id.menu_make_subtask;
	public static int menu_manual = R.id.menu_manual;
	public static int menu_send_feedback = R.id.menu_send_feedback;
	public static int menu_share = R.id.menu_share;
	public static int menu_toggle_bottom_toolbar = R.id.menu_toggle_bottom_toolbar;
	public static int menuButton = R.id.viewIdV0;
	public static int menuToday = R.id.menuToday;
	public static int message_text = R.id.message_text;
	public static int messageText = R.id.messageText;
	public static int micButton = R.id.micButton;
	public static int modeRow = R.id.modeRow;
	public static int modified_row = R.id.modified_row;
	public static int modified_text = R.id.modified_text;
	public static int moreButton = R.id.viewIdV0;
	/**
	 * negative_button and promptCancelButton both read R.id.negative_button, while negativeButton
	 * reads the separate R.id.negativeButton.
	 */
	public static int negative_button = R.id.negative_button;
	public static int negativeButton = R.id.negativeButton;
	public static int note = R.id.note;
	public static int note_input = R.id.note_input;
	public static int note_search_row = R.id.note_search_row;
	public static int notes_label = R.id.notes_label;
	public static int notes_layout = R.id.notes_layout;
	public static int notes_text = R.id.notes_text;
	public static int notesText = R.id.notesText;
	public static int notificationTextView = R.id.notificationTextView;
	public static int notificationTitleView = R.id.notificationTitleView;
	public static int ok_button = R.id.ok_button;
	public static int okButton = R.id.okButton;
	public static int openCalendarIcon = R.id.openCalendarIcon;
	public static int openTaskListIcon = R.id.openTaskListIcon;
	public static int overdueTodayColorButton = R.id.overdueTodayColorButton;
	public static int overdueTodayColorPreview = R.id.overdueTodayColorPreview;
	public static int parent_task_id_row = R.id.parent_task_id_row;
	public static int parent_task_id_text = R.id.parent_task_id_text;
	public static int pastDueColorButton = R.id.pastDueColorButton;
	public static int pastDueColorPreview = R.id.pastDueColorPreview;
	public static int path_button = R.id.path_button;
	public static int percent_completed_label = R.id.percent_completed_label;
	public static int percent_completed_row = R.id.percent_completed_row;
	public static int percent_completed_text = R.id.percent_completed_text;
	public static int percentComplete = R.id.percentComplete;
	public static int pickerLayout = R.id.pickerLayout;
	/**
	 * positive_button and promptOkButton both read R.id.positive_button, while positiveButton
	 * reads the separate R.id.positiveButton.
	 */
	public static int positive_button = R.id.positive_button;
	public static int positiveButton = R.id.positiveButton;
	/**
	 * primaryButton copies R.id.close_button, so it equals close_button. The secondaryButton and
	 * tertiaryButton fields below likewise copy the sources of secondary_button and
	 * complete_button.
	 */
	public static int primaryButton = R.id.close_button;
	public static int primarySpinner = R.id.primarySpinner;
	public static int priority_label = R.id.priority_label;
	public static int priority_text = R.id.priority_text;
	public static int priorityIcon = R.id.priorityIcon;
	public static int priorityTab = R.id.priorityTab;
	public static int prompt_message = R.id.prompt_message;
	public static int promptCancelButton = R.id.negative_button;
	public static int promptOkButton = R.id.positive_button;
	public static int redSeekBar = R.id.redSeekBar;
	public static int refreshIcon = R.id.refreshIcon;
	public static int reorderList = R.id.reorderList;
	public static int repeat_label = R.id.repeat_label;
	public static int repeat_row = R.id.repeat_row;
	public static int repeat_text = R.id.repeat_text;
	public static int repeatIcon = R.id.repeatIcon;
	public static int repeatText = R.id.repeatText;
	public static int requiredWidthTag = R.id.requiredWidthTag;
	public static int resetButton = R.id.resetButton;
	public static int resultsTitle = R.id.resultsTitle;
	public static int rowStyleSpinner = R.id.rowStyleSpinner;
	public static int save_button = R.id.save_button;
	public static int saveButton = R.id.saveButton;
	public static int searchText = R.id.searchText;
	/**
	 * secondary_button and secondaryButton both read R.id.secondary_button, unlike the snake/camel
	 * pairs elsewhere in this block, which read separate entries.
	 */
	public static int secondary_button = R.id.secondary_button;
	public static int secondaryButton = R.id.secondary_button;
	public static int secondarySpinner = R.id.secondarySpinner;
	/**
	 * The seekBar, seekLayout and seekTitle fields, numbered 1 to 4, are twelve separate R copies.
	 * The class offers no array or lookup from a number to a field, so code choosing one by number
	 * must switch on names itself.
	 */
	public static int seekBar1 = R.id.seekBar1;
	public static int seekBar2 = R.id.seekBar2;
	public static int seekBar3 = R.id.seekBar3;
	public static int seekBar4 = R.id.seekBar4;
	public static int seekLayout1 = R.id.seekLayout1;
	public static int seekLayout2 = R.id.seekLayout2;
	public static int seekLayout3 = R.id.seekLayout3;
	public static int seekLayout4 = R.id.seekLayout4;
	public static int seekTitle1 = R.id.seekTitle1;
	public static int seekTitle2 = R.id.seekTitle2;
	public static int seekTitle3 = R.id.seekTitle3;
	public static int seekTitle4 = R.id.seekTitle4;
	public static int select_all_button = R.id.select_all_button;
	public static int settingsIcon = R.id.settingsIcon;
	public static int settingsOverlay = R.id.settingsOverlay;
	public static int showTimeCheckBox = R.id.showTimeCheckBox;
	public static int sort_order_button = R.id.sort_order_button;
	public static int sort_order_spinner = R.id.sort_order_spinner;
	public static int sort_row = R.id.sort_row;
	public static int spinner = R.id.spinner;
	public static int spinnerLayout = R.id.spinnerLayout;
	public static int start_date_button = R.id.start_date_button;
	public static int start_date_label = R.id.start_date_label;
	public static int start_date_row = R.id.start_date_row;
	public static int start_date_text = R.id.start_date_text;
	public static int startDate = R.id.startDate;
	public static int startedColorButton = R.id.startedColorButton;
	public static int startedColorPreview = R.id.startedColorPreview;
	public static int status = R.id.status;
	public static int status_button = R.id.status_button;
	public static int status_filter_row = R.id.status_filter_row;
	public static int status_label = R.id.status_label;
	public static int status_row = R.id.status_row;
	public static int status_text = R.id.status_text;
	public static int sub_task_sort_order_button = R.id.sub_task_sort_order_button;
	public static int sub_task_sort_order_spinner = R.id.sub_task_sort_order_spinner;
	public static int subtask_list = R.id.subtask_list;
	public static int subtask_section = R.id.subtask_section;
	public static int summaryText = R.id.summaryText;
	public static int tags = R.id.tags;
	public static int tags_input = R.id.tags_input;
	public static int tags_label = R.id.tags_label;
	public static int tags_row = R.id.tags_row;
	public static int tags_search_row = R.id.tags_search_row;
	public static int tags_text = R.id.tags_text;
	public static int task_id_row = R.id.task_id_row;
	public static int task_id_text = R.id.task_id_text;
	public static int taskCountText = R.id.taskCountText;
	public static int taskItem = R.id.taskItem;
	public static int taskList = R.id.taskList;
	public static int taskListView = R.id.taskListView;
	public static int taskTitle = R.id.taskTitle;
	public static int tertiaryButton = R.id.complete_button;
	public static int textColorButton = R.id.textColorButton;
	public static int textColorPreview = R.id.textColorPreview;
	public static int themeColorSpinner = R.id.themeColorSpinner;
	public static int timeLayout = R.id.timeLayout;
	public static int timePickerRow = R.id.timePickerRow;
	/**
	 * title_icon and titleIcon read separate R entries. window_icon and window_title below copy
	 * R.id.titleIcon and R.id.titleText, the entries that titleIcon and titleText read.
	 */
	public static int title_icon = R.id.title_icon;
	public static int title_input = R.id.title_input;
	public static int title_label = R.id.title_label;
	public static int title_search_row = R.id.title_search_row;
	public static int title_text = R.id.title_text;
	public static int titleFontSizeButton = R.id.titleFontSizeButton;
	public static int titleIcon = R.id.titleIcon;
	public static int titleText = R.id.titleText;
	public static int todayColorButton = R.id.todayColorButton;
	public static int todayColorPreview = R.id.todayColorPreview;
	public static int toolbar = R.id.toolbar;
	public static int toolbarIconColorButton = R.id.toolbarIconColorButton;
	public static int toolbarIconColorPreview = R.id.toolbarIconColorPreview;
	public static int total_work_label = R.id.total_work_label;
	public static int total_work_row = R.id.total_work_row;
	public static int total_work_text = R.id.total_work_text;
	public static int totalWork = R.id.totalWork;
	public static int unitLayout = R.id.unitLayout;
	public static int unitRow = R.id.unitRow;
	public static int useFilterToggle = R.id.useFilterToggle;
	public static int weekLayout = R.id.weekLayout;
	public static int widgetBody = R.id.widgetBody;
	public static int widgetTitle = R.id.widgetTitle;
	/**
	 * window_icon duplicates titleIcon and window_title duplicates titleText, so an id compared
	 * against both names matches either one.
	 */
	public static int window_icon = R.id.titleIcon;
	public static int window_title = R.id.titleText;
	public static int withParentCheck = R.id.withParentCheck;
}
