// Script types of the Mozilla 1.8.1 profile. Members of Global go on the global object.
class Global {
	var window : Window;
	var document : Object;
	var navigator : Object;
	function alert(message : String) : void;
	function dump(text : String) : void;
	function parseInt(text : String, radix : Number = 10) : Number;
}

class Object {
	function toString() : String;
	function hasOwnProperty(name : String) : Boolean;
}
class String {
	var length : Number;
	function charAt(index : Number) : String;
	function indexOf(text : String, from : Number = 0) : Number;
	function substring(start : Number, end : Number = 0) : String;
}
class Number { function toFixed(digits : Number = 0) : String; }
class Boolean {}
class Function {
	var length : Number;
	function apply(target : Object, args : Array) : Object;
	function call(target : Object) : Object;
}
class Array {
	var length : Number;
	function push(item : Object) : Number;
	function join(separator : String = ",") : String;
}

/* The window of a chrome or content document. */
[Interface(nsIDOMWindow)]
class Window {
	var document : Object;
	var location : Object;
	var name : String;
	var opener : Window;
	var parent : Window;
	var sessionStorage : Storage;
	var globalStorage : Object;
	function alert(message : String) : void;
	function confirm(message : String) : Boolean;
	function open(url : String, name : String = "_blank", features : String = "") : Window;
	function openDialog(url : String, name : String, features : String) : Window;
	function close() : void;
	function setTimeout(handler : Function, delay : Number) : Number;
	function clearTimeout(id : Number) : void;
}
[Event(nsIDOMWindow, onload, onunload, onresize)];

class XMLHttpRequest {
	function XMLHttpRequest();
	static var DONE : Number;
	var readyState : Number;
	var responseText : String;
	var responseXML : Object;
	var status : Number;
	var onreadystatechange : Function;
	function open(method : String, url : String, async : Boolean = true) : void;
	function send(body : Object = null) : void;
	function setRequestHeader(header : String, value : String) : void;
}

// An object that script code hands to nsIObserverService.addObserver.
class Observer extends nsIObserver {
	function Observer() {}
}

// DOM storage, new in Mozilla 1.8.1.
class Storage {
	var length : Number;
	function key(index : Number) : String;
	function getItem(key : String) : Object;
	function setItem(key : String, data : String) : void;
	function removeItem(key : String) : void;
}
