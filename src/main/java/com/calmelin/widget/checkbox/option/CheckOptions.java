/*
 * Keeps an ordered list of CheckOption items plus a single-choice flag. It builds that list from
 * texts, checks items by index, and reports the checked ones as objects, indexes or texts. Each
 * checked-item query skips null entries and walks the list from the start, so results come back in
 * list order.
 */
package com.calmelin.widget.checkbox.option;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description:
 * 保存多个CheckOption对象，并提供操作这些对象的方法
 */
public class CheckOptions {
	/**
	 * 存储各选项的属性
	 * */
    private List<CheckOption> options=new ArrayList<CheckOption>();
    
    /**
     * 是否启用
     * */
    private boolean enabled=true;
    
    /**
     * 是否是单选模式
     * */
    private boolean single;
    public CheckOptions() {
    }
    public CheckOptions(boolean single) {
        this.single=single;
    }
    
    /**
     * 获取所有已选项的{@link CheckOption}对象
     * 
     * */
    public List<CheckOption> getCheckedOptions() {
    	List<CheckOption> listAll=new ArrayList<CheckOption>();
    	for(CheckOption op:options) {
    		if(op!=null && op.getChecked()) {
    			listAll.add(op);
    		}
    	}
        return listAll;
    }
    
    /**
     * 获取所有已选项的位置
     * 
     * */
    public List<Integer> getCheckedIndexes() {
    	List<Integer> listAll=new ArrayList<Integer>();
    	// Uses an index loop instead of for-each because the position itself is what gets
    	// returned.
    	for(int i=0; i<options.size();i++) {
    		CheckOption op=options.get(i);
    		if(op!=null && op.getChecked()) {
    			listAll.add(i);
    		}
    	}
        return listAll;
    }
    
    /**
     * 获取所有已选项的TEXT
     * */
    public List<CharSequence> getCheckedTexts() {
    	List<CharSequence> listAll=new ArrayList<CharSequence>();
    	for(CheckOption op:options) {
    		if(op!=null && op.getChecked()) {
    			listAll.add(op.getText());
    		}
    	}
        return listAll;
    }
    
    public CheckOption getOption(int position) {
        return options.get(position);
    }
    
    /**
     * Returns the live list, not a copy, so callers that add or remove items change this object
     * directly.
     */
    public List<CheckOption> getOptions() {
        return options;
    }

    public boolean getEnabled() {
        return enabled;
    }
    
    public boolean getSingle() {
        return single;
    }
    
    /**
     * 数据替换
     * */
    public void copyFrom(CheckOptions dataWrapper) {
        // Clears first so the result holds only the source's items; addAll shares the same
        // CheckOption objects, so checking one later shows in both wrappers.
        options.clear();
        options.addAll(dataWrapper.getOptions());
        this.enabled = (dataWrapper.getEnabled());
        this.single = dataWrapper.single;
    }

    
    /**
     * 根据下标进行选择 ，多个下标
     * */
    public void check(List<Integer> list) {
        // In single mode only the first in-range index in the list is checked and the rest are
        // ignored; for example [7, 2, 4] over five options checks only index 2. Indexes outside
        // 0..size-1 are skipped, and options that were already checked stay checked.
        if(list==null || list.size()==0) {
            return;
        }
        for(int index:list) {
            if(index< options.size() && index>=0) {
                options.get(index).setChecked(true);
                if(single) {
                    return;
                }
            }
        }
    }
    
    public void checkAll(Integer... indexs) {
        if(indexs==null || indexs.length==0) {
            return;
        }
        this.check(Arrays.asList(indexs));
    }
    
    /**
     * 将List<String> 添加到List<CheckOption> options中
     * */
    public void addTexts(List<? extends CharSequence> titles) {
        if(null==titles || titles.size()==0) {
            return;
        }
        for (CharSequence str: titles) {
        	// Null or empty texts are dropped, so option positions count only the kept texts; for
        	// titles ["a", "", "b"], "b" ends up at index 1.
        	if(TextUtils.isEmpty(str)) {
        		continue;
        	}
            CheckOption ops = new CheckOption(str);
            options.add(ops);
        }
    }
    
}
