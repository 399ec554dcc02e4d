/*
 * Builds a JavaScript object model from two resources: a script of type declarations parsed into a
 * syntax tree, and an XML components description read by TypelibReader. Loading first puts a
 * constructor object on a fresh global for every declared type other than Global and collects
 * event tables. It then reads the components, and in a second pass gives each declared type its
 * prototype, interfaces, events and members. The second pass looks up objects that the first pass
 * and the components reader created, so the steps must run in this order. Subclasses supply only
 * the two resource names, and the finished global receives a Components instance.
 */
package com.rallemex.xpc.model;

import com.rallemex.as.core.compiler.CharOperation;
import com.rallemex.as.internal.compiler.DefaultErrorHandlingPolicies;
import com.rallemex.as.internal.compiler.ast.ArrayInitializer;
import com.rallemex.as.internal.compiler.ast.CompilationUnitDeclaration;
import com.rallemex.as.internal.compiler.ast.Expression;
import com.rallemex.as.internal.compiler.ast.ExpressionStatement;
import com.rallemex.as.internal.compiler.ast.FunctionDeclaration;
import com.rallemex.as.internal.compiler.ast.IdentifierReference;
import com.rallemex.as.internal.compiler.ast.InvokeExpression;
import com.rallemex.as.internal.compiler.ast.Parameter;
import com.rallemex.as.internal.compiler.ast.Statement;
import com.rallemex.as.internal.compiler.ast.TypeDeclaration;
import com.rallemex.as.internal.compiler.ast.VariableBinding;
import com.rallemex.as.internal.compiler.impl.CompilerOptions;
import com.rallemex.as.internal.compiler.parser.Scanner;
import com.rallemex.as.internal.compiler.problem.DefaultProblemFactory;
import com.rallemex.as.internal.compiler.problem.ProblemReporter;
import com.rallemex.js.model.Context;
import com.rallemex.js.model.DOMClass;
import com.rallemex.js.model.Flags;
import com.rallemex.js.model.FunctionImpl;
import com.rallemex.js.model.FunctionWrapper;
import com.rallemex.js.model.ISlot;
import com.rallemex.js.model.JSFunction;
import com.rallemex.js.model.JSObject;
import com.rallemex.js.model.NativeFunction;
import com.rallemex.js.model.ObjectImpl;
import com.rallemex.js.model.ObjectWrapper;
import com.rallemex.js.model.Scope;
import com.rallemex.js.model.Slot;
import com.rallemex.js.parser.CompletionParser;
import com.rallemex.js.parser.ExpressionEvaluator;
import com.rallemex.ui.UIItem;
import com.rallemex.util.Debug;
import com.rallemex.util.FileUtils;
import com.rallemex.xpc.cview.CVComponents;
import com.rallemex.xpc.internal.XPCPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;
import org.xml.sax.SAXException;

/**
 * Concrete subclasses name the declaration script and the components XML; loadClasses fills global
 * and components from them.
 */
public abstract class Typelib extends Context {

	/**
	 * These indices select entries of FIELDS, e.g. FIELDS[CLASSES] is "classes".
	 */
	public static final int	    INTERFACES	  = 0;

	public static final int	    INTERFACES_ID	= 1;

	public static final int	    CLASSES	     = 2;

	public static final int	    CLASSES_ID	  = 3;

	public static final int	    RESULTS	     = 4;

	public static final String	Components	  = "Components";

	public static final String	nsISupports	  = "nsISupports";

	public static final String	nsIXPCComponents	= "nsIXPCComponents";

	/**
	 * The order must match the index constants above.
	 */
	public static final String[]	FIELDS	     = { "interfaces",
	        "interfacesByID", "classes", "classesByID", "results" };

	/**
	 * Replaced by a new object on each loadClasses call.
	 */
	private ObjectImpl	         global;

	/**
	 * Null until a components URL has been loaded; it is the reader's components object, taken
	 * before parsing.
	 */
	private JSObject	           components;

	/**
	 * These start as the shared immutable empty collections, so the getters return empty rather
	 * than null until the fields are reassigned.
	 */
	Map	                         ids	      = Collections.EMPTY_MAP;

	Map	                         cids	      = Collections.EMPTY_MAP;

	Map	                         results	  = Collections.EMPTY_MAP;

	List	                       folders	  = Collections.EMPTY_LIST;

	public ExpressionEvaluator createExpressionEvaluator() {
		return new XPExpressionEvaluator( this );
	}

	/**
	 * Unwraps an ObjectWrapper first; only an XPInstance whose wrapper is a function yields an
	 * object, built through a FunctionWrapper in that function's parent scope; anything else gives
	 * null.
	 */
	public JSObject newInstance( JSObject wrapper ) {
		if ( wrapper instanceof ObjectWrapper ) wrapper = ( (ObjectWrapper) wrapper )
		        .unwrap();
		if ( wrapper instanceof XPInstance ) {
			JSObject wrapped = ( (XPInstance) wrapper ).getWrapper();
			if ( wrapped instanceof JSFunction ) return new FunctionWrapper( wrapped ).construct(
			        this, wrapped.getParentScope(), null );
		}
		return null;
	}

	public JSObject getGlobal() {
		return global;
	}

	/**
	 * Before initialization this returns a fresh empty object; afterwards the wrapped global is
	 * combined in a Scope with a Window instance, when a Window constructor exists and returns
	 * one.
	 */
	public JSObject getGlobalForEdit() {
		JSObject obj;
		if ( isInitialized() ) {
			obj = new ObjectWrapper( global );
			JSObject prop = obj.getProperty( "Window" );
			if ( prop instanceof JSFunction ) {
				JSObject object = ( (JSFunction) prop ).construct( this, obj, null );
				if ( object != null ) {
					obj = new Scope( object, obj );
				}
			}
		} else
			obj = new ObjectImpl();
		return obj;
	}

	public Map getInterfaces() {
		return ids;
	}

	public Map getClasses() {
		return cids;
	}

	public Map getResults() {
		return results;
	}

	public List getFolders() {
		return folders;
	}

	public JSObject getComponent( String name ) {
		return components == null ? null : components.getProperty( name );
	}

	/**
	 * Each UIItem request gets a new CVComponents view of this typelib.
	 */
	public Object getAdapter( Class adapter ) {
		if ( UIItem.class.equals( adapter ) ) return new CVComponents( this );
		return super.getAdapter( adapter );
	}

	/**
	 * A null typelib URL skips the declaration passes, leaving only the components and the
	 * Components property.
	 */
	protected void loadClasses( URL typelib, URL componentsUrl ) throws IOException {
		Map map = new HashMap();
		ObjectImpl global = this.global = new ObjectImpl();
		CompilationUnitDeclaration cu = null;
		if ( typelib != null ) {
			InputStream stream = null;
			FileUtils reader = new FileUtils();
			try {
				stream = typelib.openStream();
				Scanner scanner = new Scanner();
				// The whole stream is read before closing, and nulling it keeps the finally block
				// from closing it twice.
				scanner.setSource( reader.getContents( stream, null ) );
				stream.close();
				stream = null;
				CompilerOptions options = new CompilerOptions();
				options.sourceLevel = 5139;
				ProblemReporter problemReporter = new ProblemReporter(
				        DefaultErrorHandlingPolicies.proceedWithAllProblems(),
				        options, new DefaultProblemFactory() );
				CompletionParser parser = new CompletionParser( problemReporter, scanner );
				cu = parser.parseProgram();
			} finally {
				if ( stream != null ) try {
					stream.close();
				} catch ( IOException e ) {
					Debug.warn( e );
				}
			}
		}
		Statement[] statements = null;
		if ( cu != null ) {
			statements = cu.statements;
			int len = statements == null ? 0 : statements.length;
			for ( int i = 0; i < len; i++ ) {
				Statement statement = statements[ i ];
				// First pass: each non-Global declaration gets a slot on global holding a DOMClass
				// when it carries attributes, else a FunctionImpl, so every name exists before the
				// second pass resolves it.
				if ( statement instanceof TypeDeclaration ) {
					TypeDeclaration declaration = (TypeDeclaration) statement;
					String name = new String( declaration.name );
					// Global gets no slot here; its members go straight onto global in the second
					// pass.
					if ( "Global".equals( name ) ) continue;
					Slot slot = new Slot();
					global.defineProperty( name, slot );
					JSObject object;
					if ( declaration.attributes != null
					        && declaration.attributes.length > 0 )
						object = new DOMClass( name );
					else
						object = new FunctionImpl( name );
					object.setParentScope( global );
					slot.setObject( object );
				} else if ( statement instanceof ExpressionStatement ) {
					Expression[] expressions = ( (ExpressionStatement) statement ).expressions;
					if ( expressions == null || expressions.length <= 0 ) continue;
					Expression expression = expressions[ 0 ];
					// Only the first element of a top-level array is read; for [Event(Foo, load,
					// error)] the table stored under Foo gets two Function-typed slots, load and
					// error, and arguments that are not bare identifiers are skipped.
					if ( expression instanceof ArrayInitializer ) {
						Expression[] initializers = ( (ArrayInitializer) expression ).expressions;
						if ( initializers == null || initializers.length <= 0 ) continue;
						Expression initializer = initializers[ 0 ];
						if ( initializer instanceof InvokeExpression
						        && "Event".equals( getType( ( (InvokeExpression) initializer ).receiver ) ) ) {
							Expression[] arguments = ( (InvokeExpression) initializer ).arguments;
							// A type name plus at least one member is required.
							if ( arguments != null && arguments.length > 1 ) {
								String name = getType( arguments[ 0 ] );
								if ( name != null ) {
									Map events = new HashMap( arguments.length - 1 );
									map.put( name, events );

									for ( int j = 1; j < arguments.length; j++ ) {
										String member = getType( arguments[ j ] );
										if ( member != null ) {
											ISlot slot = new Slot();
											events.put( member, slot );
											slot.setData( ISlot.P_TYPE, "Function" );
										}
									}
								}
							}
						}
					}
				}
			}
		}
		if ( componentsUrl != null ) {
			TypelibReader reader = new TypelibReader( this );
			this.components = reader.components;
			// Parser configuration and SAX failures are rethrown as IOException carrying only
			// their message.
			try {
				reader.parse( componentsUrl );
			} catch ( ParserConfigurationException e ) {
				throw new IOException( e.getMessage() );
			} catch ( SAXException e ) {
				throw new IOException( e.getMessage() );
			}
		}
		if ( statements != null ) {
			TypeDeclaration declaration = null;
			int len = statements.length;
			List list = new ArrayList();
			JSObject baseClass = null;
			// One nsISupports instance, when its constructor exists, serves as the shared default
			// prototype of every DOMClass.
			JSObject property = components.getProperty( nsISupports );
			if ( property instanceof JSFunction )
				baseClass = ( (JSFunction) property ).construct( this, components, null );
			for ( int i = 0; i < len; i++ ) {
				ObjectImpl object = null;
				if ( statements[ i ] instanceof TypeDeclaration ) {
					JSObject domClass = null;
					declaration = (TypeDeclaration) statements[ i ];
					String name = new String( declaration.name );
					if ( "Global".equals( name ) )
						object = global;
					else {
						object = (ObjectImpl) global.getProperty( name );
						if ( object == null ) continue;
					}
					// This is set before the superclass step below, so an explicit superclass
					// replaces it.
					if ( object instanceof DOMClass ) object.setPrototype( baseClass );
					if ( declaration.attributes != null
					        && declaration.attributes.length > 0 ) {
						// Only the first attribute and its first identifier argument name the
						// component class, e.g. an attribute X(nsIFoo) binds the class to
						// components.nsIFoo.
						Expression expression = declaration.attributes[ 0 ];
						if ( expression instanceof InvokeExpression ) {
							Expression[] arguments = ( (InvokeExpression) expression ).arguments;
							if ( arguments != null && arguments.length > 0 ) {
								name = getType( arguments[ 0 ] );
								if ( name != null ) {
									domClass = components.getProperty( name );
									if ( domClass != null ) {
										( (DOMClass) object ).setDOMClass( domClass );
										Map events = (Map) map.get( name );
										if ( events == null ) {
											// fall back to the events of the nearest super type
											JSObject proto = domClass.getPrototype();
											// For example, with no table for nsIB whose prototype
											// is the function nsIA, nsIA's table is used; the walk
											// stops at the first prototype that is not a function.
											while ( proto instanceof JSFunction ) {
												name = ( (JSFunction) proto )
												        .getFunctionName();
												events = (Map) map.get( name );
												if ( events != null ) break;
												proto = proto.getPrototype();
											}
										}
										if ( events != null ) ( (DOMClass) object )
										        .setEvents( events );
									}
								}
							}
						}
						// Without declared super interfaces the class implements just its own
						// component class; otherwise only the super interfaces found in components
						// are used, and setInterfaces is skipped when none resolve.
						if ( declaration.superInterfaces == null
						        || declaration.superInterfaces.length == 0 ) {
							if ( domClass != null ) {
								JSObject[] interfaces = { domClass };
								( (DOMClass) object ).setInterfaces( interfaces );
							}
						} else {
							// The list is shared across declarations, so it must be emptied each
							// time.
							list.clear();
							Expression[] expressions = declaration.superInterfaces;
							for ( int j = 0; j < expressions.length; j++ ) {
								name = getType( expressions[ j ] );
								if ( name != null ) {
									JSObject interfaze = components.getProperty( name );
									if ( interfaze != null ) list.add( interfaze );
								}
							}
							if ( list.size() > 0 ) {
								JSObject[] interfaces = new JSObject[ list.size() ];
								list.toArray( interfaces );
								( (DOMClass) object ).setInterfaces( interfaces );
							}
						}
					}
					// A superclass is applied only when its name resolves in components.
					if ( declaration.superclass != null ) {
						name = getType( declaration.superclass );
						if ( name != null ) {
							JSObject superclass = components.getProperty( name );
							if ( superclass != null ) object.setPrototype( superclass );
						}
					}
					// Members of Global land on global itself; for other types, instance members
					// go on their prototype property object and static ones on the type object.
					ObjectImpl prototype = object == global ? object
					        : (ObjectImpl) object.getProperty( "prototype" );
					if ( declaration.body != null ) {
						Statement[] statements2 = declaration.body.statements;
						if ( statements2 != null && statements2.length > 0 ) {
							for ( int j = 0; j < statements2.length; j++ ) {
								Statement statement = statements2[ j ];
								ISlot slot = null;
								// Any attribute on a variable marks it static, and its type is
								// recorded only when written as a bare identifier.
								if ( statement instanceof VariableBinding ) {
									VariableBinding binding = (VariableBinding) statement;
									slot = new Slot();
									if ( binding.attributes != null )
										slot.setFlag( Flags.STATIC, true );
									name = new String( binding.name );
									String type = getType( binding.type );
									if ( type != null ) slot.setData( ISlot.P_TYPE, type );
								} else if ( statement instanceof FunctionDeclaration ) {
									FunctionDeclaration decl = (FunctionDeclaration) statement;
									FunctionImpl function;
									// A function named like its enclosing type is the constructor:
									// its parameters go onto the type object and no slot is made,
									// e.g. Foo(a) inside Foo adds parameter a to Foo.
									if ( CharOperation.equals( declaration.name, decl.name ) )
										function = (FunctionImpl) object;
									else {
										name = new String( decl.name );
										slot = new Slot();
										if ( decl.attributes != null )
											slot.setFlag( Flags.STATIC, true );
										// Other functions become NativeFunction objects whose
										// value is the result type name, or null when that is not
										// an identifier.
										function = new NativeFunction( name );
										function.setParentScope( global );
										function.setValue( getType( decl.resultType ) );
										slot.setObject( function );
									}
									if ( decl.parameters != null ) {
										for ( int k = 0; k < decl.parameters.length; k++ ) {
											Parameter parameter = decl.parameters[ k ];
											function
											        .addParameter( new String(
											                parameter.name ), getType( parameter.type ),
											                ( parameter.bits & 0x4000 ) == 0 ? 0
											                        : 512 );
										}
									}
								}
								// Constructors and unrecognized statements leave slot null, so
								// nothing is defined for them.
								if ( slot != null ) {
									slot.setFlag( 2097152, true );
									if ( Flags.isStatic( slot.getFlags() ) )
										object.defineProperty( name, slot );
									else
										prototype.defineProperty( name, slot );
								}
							}
						}
					}
				}
			}
		}
		// After loading, Components on global is an instance of the nsIXPCComponents constructor,
		// when that constructor exists and returns an object.
		JSObject prop = components.getProperty( nsIXPCComponents );
		if ( prop instanceof JSFunction ) {
			JSObject object = ( (JSFunction) prop ).construct( this, components, null );
			if ( object != null ) global.setProperty( Components, object );
		}
	}

	/**
	 * Only bare identifiers yield a name; any other expression, or null, gives null, which callers
	 * treat as nothing to resolve.
	 */
	private final static String getType( Expression expression ) {
		if ( expression instanceof IdentifierReference )
			return new String( ( (IdentifierReference) expression ).token );
		return null;
	}

	/**
	 * Both resources are looked up under config in the plugin bundle, and a missing one raises
	 * IOException naming the file before anything is parsed.
	 */
	protected void loadClasses() throws IOException {
		Bundle bundle = XPCPlugin.getDefault().getBundle();
		IPath path = new Path( "config" );
		String name = getTypelib();
		URL typelib = FileLocator.find( bundle, path.append( name ), null );
		if ( typelib == null ) throw new IOException( name + " is missing" );
		name = getComponents();
		URL components = FileLocator.find( bundle, path.append( name ), null );
		if ( components == null ) throw new IOException( name + " is missing" );
		loadClasses( typelib, components );
	}

	protected abstract String getTypelib();

	protected abstract String getComponents();
}
