package kr.co.evvavel.sf9.global;

import java.util.ArrayList;

import kr.co.evvavel.sf9.network.AppNetworkConcertItemDataModel;
import kr.co.evvavel.sf9.network.AppNetworkSeatDataModel;
import kr.co.evvavel.sf9.network.AppNetworkSplashLogoDataModel;

/**
 * Process-wide holder for what the screens hand on to each other: the intro settings, the selected
 * concert, the ticket and the seat found for it.
 */
public class GlobalData {
    public static GlobalData instance = null;

    /**
     * Which request the manual input screen's callback answers; GetNetworkDataTask sets it.
     */
    public final int NETWORKSWITCH_PICKERDATA = 1;
    public final int NETWORKSWITCH_SEATDATA = 2;
    public int networkswitch;

    public AppNetworkSplashLogoDataModel splashLogoDataModel;
    public AppNetworkConcertItemDataModel concertItemDataModel;
    public String concertId;
    public String ticketId;
    public AppNetworkSeatDataModel seatDataModel;
    /**
     * The seat values written to the stick: index 0 is concertno, 1 to 53 are a1 to a53.
     */
    public String[] seatdataArray;
    /**
     * One row per picker: {label, shown text, server value}.
     */
    public ArrayList<String[]> selectedTicketPickerDataArrayList = new ArrayList<>();

    public static synchronized GlobalData getInstance() {
        if (instance == null) {
            instance = new GlobalData();
        }
        return instance;
    }

    public int getNetworkswitch() { return networkswitch; }
    public void setNetworkswitch(int networkswitch) { this.networkswitch = networkswitch; }

    public AppNetworkSplashLogoDataModel getSplashLogoDataModel() { return splashLogoDataModel; }
    public void setSplashLogoDataModel(AppNetworkSplashLogoDataModel splashLogoDataModel) { this.splashLogoDataModel = splashLogoDataModel; }

    public AppNetworkConcertItemDataModel getConcertItemDataModel() { return concertItemDataModel; }
    public void setConcertItemDataModel(AppNetworkConcertItemDataModel concertItemDataModel) { this.concertItemDataModel = concertItemDataModel; }

    public void setConcertId(String concertId) { this.concertId = concertId; }

    public String getTicketId() { return ticketId; }
    public void setTicketId(String ticketId) { this.ticketId = ticketId; }

    public AppNetworkSeatDataModel getSeatDataModel() { return seatDataModel; }
    public void setSeatDataModel(AppNetworkSeatDataModel seatDataModel) { this.seatDataModel = seatDataModel; }

    public String[] getSeatdataArray() { return seatdataArray; }
    public void setSeatdataArray(String[] seatdataArray) { this.seatdataArray = seatdataArray; }

    public ArrayList<String[]> getSelectedTicketPickerDataArrayList() { return selectedTicketPickerDataArrayList; }
    public void setSelectedTicketPickerDataArrayList(ArrayList<String[]> selectedTicketPickerDataArrayList) { this.selectedTicketPickerDataArrayList = selectedTicketPickerDataArrayList; }
}
