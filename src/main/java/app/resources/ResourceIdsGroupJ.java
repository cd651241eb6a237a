/*
 * Holds a long run of integer resource ids as public static int fields, one value each, in
 * ascending order from 2131820544 to 2131820732, with no methods or other state; other code reads
 * them by name. Because the fields are not final they are not compile-time constants, so they
 * cannot serve as switch case labels. Any code may also reassign one, which changes what every
 * later reader sees.
 */
package app.resources;

public abstract class ResourceIdsGroupJ {


	/**
	 * Lowest value; the values rise by one from here but with breaks, so a field's position in the
	 * list does not give its value.
	 */
	public static int res7f110000 = 2131820544;
	public static int res7f110001 = 2131820545;
	public static int res7f110002 = 2131820546;
	public static int res7f110003 = 2131820547;
	public static int res7f110004 = 2131820548;
	public static int res7f110005 = 2131820549;
	public static int res7f110006 = 2131820550;
	public static int res7f110007 = 2131820551;
	public static int res7f110008 = 2131820552;
	public static int res7f110009 = 2131820553;
	public static int res7f11000a = 2131820554;
	public static int res7f11000b = 2131820555;
	public static int res7f11000c = 2131820556;
	public static int res7f11000d = 2131820557;
	/**
	 * No field holds 2131820558, so the step from the line above is two, not one.
	 */
	public static int res7f11000f = 2131820559;
	public static int res7f110010 = 2131820560;
	public static int res7f110011 = 2131820561;
	public static int res7f110012 = 2131820562;
	public static int res7f110013 = 2131820563;
	public static int res7f110014 = 2131820564;
	public static int res7f110015 = 2131820565;
	public static int res7f110016 = 2131820566;
	public static int res7f110017 = 2131820567;
	public static int res7f110018 = 2131820568;
	/**
	 * Another break: 2131820568 is followed by 2131820570, with 2131820569 absent.
	 */
	public static int res7f11001a = 2131820570;
	public static int res7f11001b = 2131820571;
	public static int res7f11001c = 2131820572;
	public static int res7f11001d = 2131820573;
	public static int res7f11001e = 2131820574;
	public static int res7f11001f = 2131820575;
	public static int res7f110020 = 2131820576;
	public static int res7f110021 = 2131820577;
	public static int res7f110022 = 2131820578;
	public static int res7f110023 = 2131820579;
	public static int res7f110024 = 2131820580;
	public static int res7f110025 = 2131820581;
	public static int res7f110026 = 2131820582;
	public static int res7f110027 = 2131820583;
	public static int res7f110028 = 2131820584;
	public static int res7f110029 = 2131820585;
	public static int res7f11002a = 2131820586;
	public static int res7f11002b = 2131820587;
	public static int res7f11002c = 2131820588;
	public static int res7f11002d = 2131820589;
	public static int res7f11002e = 2131820590;
	public static int res7f11002f = 2131820591;
	public static int res7f110030 = 2131820592;
	public static int res7f110031 = 2131820593;
	public static int res7f110032 = 2131820594;
	public static int res7f110033 = 2131820595;
	public static int res7f110034 = 2131820596;
	public static int res7f110035 = 2131820597;
	public static int res7f110036 = 2131820598;
	public static int res7f110037 = 2131820599;
	public static int res7f110038 = 2131820600;
	public static int res7f110039 = 2131820601;
	public static int res7f11003a = 2131820602;
	public static int res7f11003b = 2131820603;
	public static int res7f11003c = 2131820604;
	public static int res7f11003d = 2131820605;
	public static int res7f11003e = 2131820606;
	public static int res7f11003f = 2131820607;
	public static int res7f110040 = 2131820608;
	public static int res7f110041 = 2131820609;
	public static int res7f110042 = 2131820610;
	public static int res7f110043 = 2131820611;
	public static int res7f110044 = 2131820612;
	public static int res7f110045 = 2131820613;
	public static int res7f110046 = 2131820614;
	public static int res7f110047 = 2131820615;
	public static int res7f110048 = 2131820616;
	public static int res7f110049 = 2131820617;
	public static int res7f11004a = 2131820618;
	public static int res7f11004b = 2131820619;
	public static int res7f11004c = 2131820620;
	public static int res7f11004d = 2131820621;
	public static int res7f11004e = 2131820622;
	public static int res7f11004f = 2131820623;
	public static int res7f110050 = 2131820624;
	/**
	 * 2131820625 has no field, so this step is two.
	 */
	public static int res7f110052 = 2131820626;
	/**
	 * Again a step of two, with 2131820627 absent.
	 */
	public static int res7f110054 = 2131820628;
	public static int res7f110055 = 2131820629;
	public static int res7f110056 = 2131820630;
	public static int res7f110057 = 2131820631;
	public static int res7f110058 = 2131820632;
	public static int res7f110059 = 2131820633;
	public static int res7f11005a = 2131820634;
	public static int res7f11005b = 2131820635;
	public static int res7f11005c = 2131820636;
	public static int res7f11005d = 2131820637;
	public static int res7f11005e = 2131820638;
	public static int res7f11005f = 2131820639;
	public static int res7f110060 = 2131820640;
	public static int res7f110061 = 2131820641;
	public static int res7f110062 = 2131820642;
	public static int res7f110063 = 2131820643;
	public static int res7f110064 = 2131820644;
	public static int res7f110065 = 2131820645;
	public static int res7f110066 = 2131820646;
	/**
	 * 2131820647 is absent, so this step from 2131820646 is two.
	 */
	public static int res7f110068 = 2131820648;
	public static int res7f110069 = 2131820649;
	public static int res7f11006a = 2131820650;
	public static int res7f11006b = 2131820651;
	public static int res7f11006c = 2131820652;
	public static int res7f11006d = 2131820653;
	public static int res7f11006e = 2131820654;
	public static int res7f11006f = 2131820655;
	public static int res7f110070 = 2131820656;
	public static int res7f110071 = 2131820657;
	public static int res7f110072 = 2131820658;
	public static int res7f110073 = 2131820659;
	public static int res7f110074 = 2131820660;
	public static int res7f110075 = 2131820661;
	public static int res7f110076 = 2131820662;
	/**
	 * Widest break in the list: 2131820663 to 2131820665 have no fields, a step of four from
	 * 2131820662.
	 */
	public static int res7f11007a = 2131820666;
	public static int res7f11007b = 2131820667;
	public static int res7f11007c = 2131820668;
	public static int res7f11007d = 2131820669;
	public static int res7f11007e = 2131820670;
	public static int res7f11007f = 2131820671;
	public static int res7f110080 = 2131820672;
	public static int res7f110081 = 2131820673;
	public static int res7f110082 = 2131820674;
	public static int res7f110083 = 2131820675;
	public static int res7f110084 = 2131820676;
	public static int res7f110085 = 2131820677;
	public static int res7f110086 = 2131820678;
	public static int res7f110087 = 2131820679;
	public static int res7f110088 = 2131820680;
	public static int res7f110089 = 2131820681;
	public static int res7f11008a = 2131820682;
	public static int res7f11008b = 2131820683;
	public static int res7f11008c = 2131820684;
	public static int res7f11008d = 2131820685;
	public static int res7f11008e = 2131820686;
	public static int res7f11008f = 2131820687;
	public static int res7f110090 = 2131820688;
	public static int res7f110091 = 2131820689;
	public static int res7f110092 = 2131820690;
	public static int res7f110093 = 2131820691;
	public static int res7f110094 = 2131820692;
	public static int res7f110096 = 2131820694;
	public static int res7f110097 = 2131820695;
	public static int res7f110098 = 2131820696;
	public static int res7f110099 = 2131820697;
	public static int res7f11009a = 2131820698;
	public static int res7f11009b = 2131820699;
	public static int res7f11009c = 2131820700;
	public static int res7f11009d = 2131820701;
	public static int res7f11009e = 2131820702;
	public static int res7f11009f = 2131820703;
	public static int res7f1100a0 = 2131820704;
	public static int res7f1100a1 = 2131820705;
	public static int res7f1100a2 = 2131820706;
	public static int res7f1100a3 = 2131820707;
	public static int res7f1100a4 = 2131820708;
	public static int res7f1100a5 = 2131820709;
	public static int res7f1100a6 = 2131820710;
	public static int res7f1100a7 = 2131820711;
	public static int res7f1100a8 = 2131820712;
	public static int res7f1100a9 = 2131820713;
	public static int res7f1100aa = 2131820714;
	public static int res7f1100ab = 2131820715;
	public static int res7f1100ac = 2131820716;
	/**
	 * 2131820717 and 2131820718 are absent, a step of three from 2131820716.
	 */
	public static int res7f1100af = 2131820719;
	public static int res7f1100b0 = 2131820720;
	public static int res7f1100b1 = 2131820721;
	public static int res7f1100b2 = 2131820722;
	public static int res7f1100b3 = 2131820723;
	public static int res7f1100b4 = 2131820724;
	public static int res7f1100b5 = 2131820725;
	public static int res7f1100b6 = 2131820726;
	public static int res7f1100b7 = 2131820727;
	public static int res7f1100b8 = 2131820728;
	public static int res7f1100b9 = 2131820729;
	public static int res7f1100ba = 2131820730;
	public static int res7f1100bb = 2131820731;
	/**
	 * Highest value; a field added after it keeps the ascending order only if its value is above
	 * 2131820732.
	 */
	public static int res7f1100bc = 2131820732;
}
