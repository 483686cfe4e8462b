/*
 * Hosts BaseFragment objects inside plain ViewGroups by calling their lifecycle methods directly.
 * activateFragment brings a fragment up. The fragment is then stored under a string tag or an
 * integer id, attached to its group and started, and deactivateFragment takes it down. Result,
 * configuration, back and resume events are passed to every registered fragment, the tag map first
 * and then the id map, each in HashMap order.
 */
package ru.valvonex.framework.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.HashMap;
import java.util.Map;

public class FragmentsHelper {
    private final GrandActivity activity;
    /**
     * Putting an existing tag replaces the entry but neither deactivates the earlier fragment nor
     * detaches its view.
     */
    private Map<String, BaseFragment> map = new HashMap<String, BaseFragment>();
    /**
     * In replaceFragment and remove, the key here is the id of the container view.
     */
    @SuppressLint("UseSparseArrays")
	private Map<Integer, BaseFragment> mapId = new HashMap<Integer, BaseFragment>();

    public FragmentsHelper(GrandActivity act) {
        activity = act;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
		for (String key: map.keySet()){
			map.get(key).onActivityResult(requestCode, resultCode, data);
		}
        for (Integer key: mapId.keySet()){
            mapId.get(key).onActivityResult(requestCode, resultCode, data);
        }
	}

	public void onConfigurationChanged(Configuration newConfig){
		for (String key: map.keySet()){
			map.get(key).onConfigurationChanged(newConfig);
		}
        for (Integer key: mapId.keySet()){
            mapId.get(key).onConfigurationChanged(newConfig);
        }
	}

	public void onBackPressed(){
		for (String key: map.keySet()){
			map.get(key).onBackPressed();
		}
        for (Integer key: mapId.keySet()){
            mapId.get(key).onBackPressed();
        }
	}
	
	public void onResume(){
		for (String key: map.keySet()){
			map.get(key).onResume();
		}
        for (Integer key: mapId.keySet()){
            mapId.get(key).onResume();
        }
	}

	/**
	 * If the id does not resolve to a view, nothing is registered, attached or started.
	 */
	public void addFragment( BaseFragment fragm, String tag, int resourseId) {
		ViewGroup viewGroup = (ViewGroup) activity.findViewById(resourseId);
        if (viewGroup != null) {
            addFragment(fragm, tag, viewGroup);
        }
	}
	/**
	 * activateFragment must run first because it fills viewFr, which addView then attaches.
	 * onStart comes last, once the view is in the group.
	 */
	public void addFragment( BaseFragment fragm, String tag, ViewGroup group) {
		activateFragment(fragm, activity.getLayoutInflater(), group);
		
		map.put(tag,  fragm);
		group.addView(fragm.viewFr);
		fragm.onStart();
	}

    public void addFragment(BaseFragment fragm, int id, ViewGroup group) {
        activateFragment(fragm, activity.getLayoutInflater(), group);

        mapId.put(id, fragm);
        group.addView(fragm.viewFr);
        fragm.onStart();
    }

	public void addFragment(BaseFragment fragm, String tag, int resourseId, Animation animation) {
		ViewGroup viewGroup = (ViewGroup) activity.findViewById(resourseId);
		activateFragment(fragm, activity.getLayoutInflater(), viewGroup);
		
		map.put(tag,  fragm);
		viewGroup.addView(fragm.viewFr);
		fragm.viewFr.startAnimation(animation);
		fragm.onStart();
	}
	
	public void removeFragment(String tag, ViewGroup group) {
		BaseFragment fr = map.get(tag);
		map.remove(tag);
		
		group.removeView(fr.viewFr);
		deactivateFragment(fr);		
	}

	/**
	 * Unregistering, detaching and deactivating wait for the animation to end, so until then
	 * findByTag still returns the fragment and it still gets forwarded events. Setting the
	 * listener replaces any listener already on the animation.
	 */
	public void removeFragment(final String tag, int resId, Animation animation) {
		final ViewGroup group = (ViewGroup) activity.findViewById(resId);
		final BaseFragment fragment = map.get(tag);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
            	map.remove(tag);
				group.removeView(fragment.viewFr);
				deactivateFragment(fragment);
            }
        });
        fragment.viewFr.startAnimation(animation);
	}
	
	/**
	 * Any fragment stored under groupId is deactivated and dropped. Then every child of the group
	 * is removed, including views added under a tag, before fr is added under the same id.
	 */
	public void replaceFragment(BaseFragment fr, int groupId) {
		ViewGroup viewGroup = (ViewGroup) activity.findViewById(groupId);
        BaseFragment oldF = mapId.get(groupId);
		if (oldF != null) {
            deactivateFragment(oldF);
            mapId.remove(groupId);
		}
        viewGroup.removeAllViews();

		addFragment(fr, groupId, viewGroup);
	}
	
	public void remove(BaseFragment fr){
		for (Integer i: mapId.keySet()){
			if (fr.equals(mapId.get(i))){
				deactivateFragment(fr);
				ViewGroup viewGroup = (ViewGroup) activity.findViewById(i);
                if (viewGroup != null) {
				    viewGroup.removeAllViews();
                }
			}
		}
	}

	public BaseFragment findById(int id) {
        return mapId.get(id);
    }

	public BaseFragment findByTag(String tag) {
        return map.get(tag);
    }

	/**
	 * Runs the creation half of the lifecycle with null saved state: setActivity, onCreate,
	 * onCreateView (whose result becomes viewFr), then onActivityCreated.
	 */
	public void activateFragment(final BaseFragment fragment, final LayoutInflater inflater, final ViewGroup parent) {
		fragment.setActivity(activity);
		
		// onCreate
		fragment.onCreate(null);
		
		// createView
        fragment.viewFr = fragment.onCreateView(inflater, parent, null);
        // onActivityCreated
		fragment.onActivityCreated(null);
	}
	
	/**
	 * Runs onDestroyView, clears viewFr, then runs onDestroy. It touches no map and leaves any
	 * view still attached to its group.
	 */
	public static void deactivateFragment(final BaseFragment fragment) {
		fragment.onDestroyView();
		fragment.viewFr = null;
		fragment.onDestroy();
	}

	/**
	 * Deactivates every fragment in both maps, but the maps keep their entries.
	 */
	public void onDestroy() {
		for (Map.Entry<String, BaseFragment> pair: map.entrySet()) {
			deactivateFragment(pair.getValue());
		}
        for (Map.Entry<Integer, BaseFragment> pair: mapId.entrySet()) {
            deactivateFragment(pair.getValue());
        }
	}
}
