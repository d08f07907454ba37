package component;

import adapter.VPlanObjectProperty;

import java.util.Objects;
import java.util.Optional;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;
import javafx.util.Callback;

import queries.data.VPlanObject;

/**
 * Diese Textbox ist für die Anzeige eines VPlanObjektes
 * die richtige Komponente.<br>
 * <br>
 * Das VPlanObjekt wird hierbei über eine {@link VPlanObjectProperty}
 * verbunden, welche an einen übergebenen Wert gebunden werden kann.
 */
public class VPlanObjectDisplay extends TextField
{
	/**
	 * Ist die {@link #textFactory} nicht explizit gesetzt,
	 * wird dieser Text als Standardwert gewählt.<br>
	 * <br>
	 * Der Standardwert stellt, sofern ein Objekt gesetzt ist,
	 * die ID des VPlanObjekts, gefolgt von " - " und der
	 * Textdarstellung der Eigenschaft dar.
	 */
	public static final Callback<VPlanObjectProperty, String> DEFAULT_TEXT_FACTORY = property -> property.containsNullProperty().get() ? "" : property.getVPlanID() + " - " + property.toString();
	
	/**
	 * Das aktuelle VPlanObjekt, welches in dieser Textbox
	 * angezeigt wird
	 */
	private VPlanObjectProperty vPlanObject;
	
	/**
	 * Erzeugt den anzuzeigenden Text für diese
	 * Komponente, sobald sich das VPlanObjekt ändert.
	 */
	private Callback<VPlanObjectProperty, String> textFactory;

	/**
	 * Initialisiert eine neue Instanz ohne gesetztes
	 * {@link VPlanObject}
	 */
	public VPlanObjectDisplay()
	{
		this(null);
	}
	
	public VPlanObjectDisplay(ObservableValue<? extends VPlanObject> value)
	{
		this.vPlanObject = new VPlanObjectProperty();
		this.textFactory = VPlanObjectDisplay.DEFAULT_TEXT_FACTORY;
		
		vPlanObject.addListener((obs, oV, nV) -> {
			setText(textFactory.call(vPlanObject));
		});
		Optional.ofNullable(value).ifPresent(vPlanObject::bind);
				
		setEditable(false);
		setMinWidth(250.0);
	}
	
	/**
	 * Beschreibt die durch dieses Control dargestellte
	 * {@link VPlanObject}-Eigenschaft.
	 * 
	 * @return {@link VPlanObjectProperty}
	 */
	public VPlanObjectProperty vPlanObjectProperty()
	{
		return vPlanObject;
	}
	
	/**
	 * Gibt die Factory aus, welches diesem Control den
	 * anzuzeigenden Text liefert.<br>
	 * <br>
	 * Als Text kann natürlich auf die Objekteigenschaften
	 * dieses Controls zurückgegriffen werden.
	 * 
	 * @return {@link Callback}
	 */
	public Callback<VPlanObjectProperty, String> getTextFactory()
	{
		return textFactory;
	}
	
	/**
	 * Setzt die neue {@link #textFactory}.<br>
	 * <br>
	 * Darf nicht {@code null} sein, für den Standardwert
	 * ist {@link #DEFAULT_TEXT_FACTORY} verwendbar
	 * 
	 * @param textFactory Die neue {@link #textFactory}
	 */
	public void setTextFactory(Callback<VPlanObjectProperty, String> textFactory)
	{
		this.textFactory = Objects.requireNonNull(textFactory);
		setText(textFactory.call(vPlanObject));
	}
}
