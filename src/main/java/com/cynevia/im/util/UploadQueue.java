/*
 * Keeps one shared static FIFO queue of integers, created on first use by getQueue or enQueue;
 * getPeek reads the head without removing it.
 */
package com.cynevia.im.util;

import java.util.LinkedList;
import java.util.Queue;

public class UploadQueue {
	
    
    
    private static Queue<Integer> queue;
     
    private UploadQueue(){
         
    }
    
    public static Queue<Integer> getQueue(){
        if(queue==null){
            queue=new LinkedList<Integer>();
        }
     
        return queue;
    }
    
    public static void enQueue(int item) {
        if(queue==null) {
            queue = new LinkedList<Integer>();
        }	
        queue.add(item); // Insert at the end
    }
    
    public static int getPeek() {
    	if(queue != null && !queue.isEmpty()) {
    		return queue.peek();
    	}else {
    		// Returns -1 when there is no queue yet or it is empty, so a stored -1 looks the same.
    		return -1;
    	}
    }
}
