/*
 * Holds fixed ad-server request URLs. Each one ends in an open rnd= parameter, so a caller can
 * append a random number, as Banner does before every request. Most come in pairs: an rle.cgi
 * address that returns the banner image, and a click.cgi address with the same query for following
 * a click.
 */
package ru.valvonex.child.adv;

public class AdriverBanners {
	/**
	 * Stands alone: it has no click counterpart, uses a different sid from every other constant
	 * and carries no sz parameter.
	 */
	public static final String NULL = "http://ad.adriver.ru/cgi-bin/rle.cgi?sid=182891&bt=28&pz=0&rnd="; 
	
	/**
	 * Handset group: every constant here sets sz=androidtelephone. Each image URL is followed by
	 * its click URL, which differs only in the script name, so the two should be edited together.
	 */
	public static final String HANDSET_SPLASH = "http://ad.adriver.ru/cgi-bin/rle.cgi?sid=182737&sz=androidtelephone&bt=23&pz=0&rnd=";
	public static final String HANDSET_SPLASH_CLICK = "http://ad.adriver.ru/cgi-bin/click.cgi?sid=182737&sz=androidtelephone&bt=23&pz=0&rnd=";
	
	public static final String HANDSET_PROMO = "http://ad.adriver.ru/cgi-bin/rle.cgi?sid=182737&sz=androidtelephone&bt=25&pz=0&rnd=";
	public static final String HANDSET_PROMO_CLICK = "http://ad.adriver.ru/cgi-bin/click.cgi?sid=182737&sz=androidtelephone&bt=25&pz=0&rnd=";
	
	public static final String HANDSET_PROMO_SPONSOR = "http://ad.adriver.ru/cgi-bin/rle.cgi?sid=182737&sz=androidtelephone&bt=26&pz=0&rnd=";
	public static final String HANDSET_PROMO_SPONSOR_CLICK = "http://ad.adriver.ru/cgi-bin/click.cgi?sid=182737&sz=androidtelephone&bt=26&pz=0&rnd=";
	
	public static final String HANDSET_CATALOG = "http://ad.adriver.ru/cgi-bin/rle.cgi?sid=182737&sz=androidtelephone&bt=24&pz=0&rnd=";
	public static final String HANDSET_CATALOG_CLICK = "http://ad.adriver.ru/cgi-bin/click.cgi?sid=182737&sz=androidtelephone&bt=24&pz=0&rnd=";
	
	public static final String HANDSET_CATALOG_ANIM = "http://ad.adriver.ru/cgi-bin/rle.cgi?sid=182737&sz=androidtelephone&bt=13&pz=0&rnd=";
	public static final String HANDSET_CATALOG_ANIM_CLICK = "http://ad.adriver.ru/cgi-bin/click.cgi?sid=182737&sz=androidtelephone&bt=13&pz=0&rnd=";
	
	
	/**
	 * Tablet group: it uses the same sid and bt values as the handset group, in the same order,
	 * and differs only in sz=androidplanshet. A new placement needs an entry in both groups.
	 */
	public static final String TABLET_SPLASH = "http://ad.adriver.ru/cgi-bin/rle.cgi?sid=182737&sz=androidplanshet&bt=23&pz=0&rnd=";
	public static final String TABLET_SPLASH_CLICK = "http://ad.adriver.ru/cgi-bin/click.cgi?sid=182737&sz=androidplanshet&bt=23&pz=0&rnd=";
	
	public static final String TABLET_PROMO = "http://ad.adriver.ru/cgi-bin/rle.cgi?sid=182737&sz=androidplanshet&bt=25&pz=0&rnd=";
	public static final String TABLET_PROMO_CLICK = "http://ad.adriver.ru/cgi-bin/click.cgi?sid=182737&sz=androidplanshet&bt=25&pz=0&rnd=";
	
	public static final String TABLET_PROMO_SPONSOR = "http://ad.adriver.ru/cgi-bin/rle.cgi?sid=182737&sz=androidplanshet&bt=26&pz=0&rnd=";
	public static final String TABLET_PROMO_SPONSOR_CLICK = "http://ad.adriver.ru/cgi-bin/click.cgi?sid=182737&sz=androidplanshet&bt=26&pz=0&rnd=";
	
	public static final String TABLET_CATALOG = "http://ad.adriver.ru/cgi-bin/rle.cgi?sid=182737&sz=androidplanshet&bt=24&pz=0&rnd=";
	public static final String TABLET_CATALOG_CLICK = "http://ad.adriver.ru/cgi-bin/click.cgi?sid=182737&sz=androidplanshet&bt=24&pz=0&rnd=";
	
	public static final String TABLET_CATALOG_ANIM = "http://ad.adriver.ru/cgi-bin/rle.cgi?sid=182737&sz=androidplanshet&bt=13&pz=0&rnd=";
	public static final String TABLET_CATALOG_ANIM_CLICK = "http://ad.adriver.ru/cgi-bin/click.cgi?sid=182737&sz=androidplanshet&bt=13&pz=0&rnd=";
	
}
