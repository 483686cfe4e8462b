/*
 * List of ads that keeps a running total of their durations and a cursor to the ad being shown.
 * Adding or removing an ad adjusts the total. switchToNextAdv subtracts the current ad before
 * advancing, so getDuraton reports what remains from the cursor onward. Index-based inserts,
 * removeAll and the copying constructor throw.
 */
package ru.valvonex.child.ui.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import ru.valvonex.child.data.Adv;

public class AdvBlock  extends ArrayList<Adv> {
	
	private static final long serialVersionUID = 3140361693452032598L;

	/**
	 * -1 means no current ad: before the first switch and after passing the last.
	 */
	private int currentAdvIndx = -1;
	private Adv.AdvType type;
	private int duration;
	
	public AdvBlock() {
		super();
	}
	
	public AdvBlock(Collection<? extends Adv> col) {
		super();
		throw new RuntimeException("Unsupported opperation");
	}
	
	public Adv getCurrentAdv() {
		if(currentAdvIndx>=0&&currentAdvIndx<size())
			return get(currentAdvIndx);
		else
			return null;
	}
	
	public int getCurrentAdvIndx() {
		return currentAdvIndx;
	}
	
	/**
	 * With ads of 10, 15 and 5 the total is 30; successive switches give index 0 with 30, index 1
	 * with 20, index 2 with 5, then index -1 with 0.
	 */
	public void switchToNextAdv() {
		Adv adv = getCurrentAdv();
		if (adv != null) 
			duration = duration - adv.duration;
		currentAdvIndx++;
		if (currentAdvIndx >= size()) {
			currentAdvIndx = -1; 
		}
	}
	
	public Adv.AdvType getType() {
		return type;
	}

	public void setType(Adv.AdvType type) {
		this.type = type;
	}

	public int getDuraton() {
		return duration;
	}
	
	@Override
	public boolean add(Adv object) {
		boolean ret = super.add(object);
		if(ret) {
			duration +=object.duration;
		}
		return ret;
	}
	
	@Override
	public boolean addAll(Collection<? extends Adv> collection) {
		// The total is updated only when the list actually changed.
		boolean ret = super.addAll(collection);
		if(ret) {
			Iterator<? extends Adv> it = collection.iterator();
			while(it.hasNext()) {
				Adv adv = it.next();
				duration +=adv.duration;
			}
		}
		return ret;
	}
	
	@Override
	public void add(int index, Adv object) {
		throw new RuntimeException("Unsupported opperation");

	}
	
	@Override
	public boolean addAll(int index, Collection<? extends Adv> collection) {
		throw new RuntimeException("Unsupported opperation");

	}
	
	@Override
	public void clear() {
		super.clear();
		duration = 0;
		currentAdvIndx = -1;
		
	}
	
	@Override
	public Adv remove(int index) {
		Adv adv = super.remove(index);
		duration = duration - adv.duration;
		return adv;
	}
	
	@Override
	public boolean remove(Object object) {
		boolean ret = super.remove(object);
		// Only a removed object that is an Adv lowers the total.
		if(ret) {
			if (object instanceof Adv) 
				duration = duration - ((Adv)object).duration;
			
		}
		return ret;
	}
	
	@Override
	public boolean removeAll(Collection<?> collection ) {
		throw new RuntimeException("Unsupported opperation");
	}

}
