/*
 * Creates a Thread that runs block and applies daemon, name and class loader only when given, and
 * priority only when positive. It starts the thread unless start is false and returns it either
 * way.
 */
package util.thread

fun startThread(start: Boolean = true, daemon: Boolean=false, classLoader: ClassLoader? =null,name:String?=null, priority: Int=-1, block: () -> Unit): Thread {
    val thread=object : Thread(){
        override fun run() {
            block()
        }
    }
    if(daemon){
        thread.isDaemon = true
    }
    if(priority>0){
        thread.priority=priority
    }
    if(name!=null){
        thread.name=name
    }
    if(classLoader!=null){
        thread.contextClassLoader=classLoader
    }
    if (start){
        thread.start()
    }
    return thread
}
