/*
 * Holds a Boolean LiveData flag that starts true and that respo() sets to false, plus a fixed URL
 * returned by getUrl().
 */
package com.renrevia.app.purbasha

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainActivityViewModel : ViewModel()
{
    private val url: String
    val response=MutableLiveData<Boolean>()


    init {
        url="http://portal.example"
        println("AlexDoe ViewModel")
        response.value=true

    }
    fun getUrl():String
    {
        return url
    }
    fun respo()
    {
        response.value=false
    }





}
